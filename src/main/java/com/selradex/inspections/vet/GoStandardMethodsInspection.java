/*
 * Reports Go methods and interface method specs whose name matches a well-known standard method
 * but whose signature differs from the standard one, and offers a quick fix that rewrites the
 * signature. A visitor sends every method declaration and method spec through one check. The check
 * looks the name up in a fixed table and applies filters by parameter count, by whether the owner
 * type implements error, and by first parameter type. It then obtains the expected method, either
 * from a standard library interface resolved through the type index or from a parsed function
 * text, and registers a problem on the name when the two signatures are not identical.
 */
package com.selradex.inspections.vet;

import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.presentation.GoContextAwarePresentationFunction;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.quickfix.GoChangeSignatureFromStandardMethodQuickFix;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.psi.impl.GoTypeUtil.identical;
import static com.selradex.stubs.index.GoTypesIndex.find;
import static com.selradex.util.GoUtil.module;
import static com.intellij.util.ObjectUtils.tryCast;
import static java.util.Map.entry;

public class GoStandardMethodsInspection extends GoInspectionBase {
  /**
   * Keyed by method name. ExistingSignature entries find the expected method on an interface in
   * the given import path; for example, "Format" is looked up on fmt.Formatter. Their optional
   * StandardType is a first parameter filter. AnonymousSignature entries carry the signature as
   * literal Go text. Map.ofEntries throws at class initialisation if a key is duplicated.
   */
  private static final Map<String, StandardMethod> KNOWN_METHODS = Map.ofEntries(
    entry("Format", new ExistingSignature("Format", "Formatter", "fmt", new StandardType("State", "fmt"))),
    entry("GobDecode", new ExistingSignature("GobDecode", "GobDecoder", "encoding/gob", null)),
    entry("GobEncode", new ExistingSignature("GobEncode", "GobEncoder", "encoding/gob", null)),
    entry("MarshalJSON", new ExistingSignature("MarshalJSON", "Marshaler", "encoding/json", null)),
    entry("MarshalXML", new ExistingSignature("MarshalXML", "Marshaler", "encoding/xml", null)),
    entry("ReadByte", new ExistingSignature("ReadByte", "ByteReader", "io", null)),
    entry("ReadFrom", new ExistingSignature("ReadFrom", "ReaderFrom", "io", new StandardType("Reader", "io"))),
    entry("ReadRune", new ExistingSignature("ReadRune", "RuneReader", "io", null)),
    entry("Scan", new ExistingSignature("Scan", "Scanner", "fmt", new StandardType("ScanState", "fmt"))),
    entry("Seek", new ExistingSignature("Seek", "Seeker", "io", new StandardType("int64", null))),
    entry("UnmarshalJSON", new ExistingSignature("UnmarshalJSON", "Unmarshaler", "encoding/json", null)),
    entry("UnmarshalXML", new ExistingSignature("UnmarshalXML", "Unmarshaler", "encoding/xml", null)),
    entry("UnreadByte", new ExistingSignature("UnreadByte", "ByteScanner", "io", null)),
    entry("UnreadRune", new ExistingSignature("UnreadRune", "RuneScanner", "io", null)),
    entry("WriteByte", new ExistingSignature("WriteByte", "ByteWriter", "io", null)),
    entry("WriteTo", new ExistingSignature("WriteTo", "WriterTo", "io", new StandardType("Writer", "io"))),
    entry("Is", new AnonymousSignature("Is", "Is(error) bool")),
    entry("As", new AnonymousSignature("As", "As(interface{}) bool")),
    entry("Unwrap", new AnonymousSignature("Unwrap", "Unwrap() error"))
  );

  /**
   * Exactly the three names that use AnonymousSignature in the table above; they are checked only
   * when the owner type implements error.
   */
  private static final Set<String> ERRORS_METHODS = Set.of("Is", "As", "Unwrap");

  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // Concrete method declarations and interface method specs share the same check, so both are
    // flagged alike.
    return new GoVisitor() {
      @Override
      public void visitMethodDeclaration(@NotNull GoMethodDeclaration o) {
        super.visitMethodDeclaration(o);
        checkSignature(o);
      }

      @Override
      public void visitMethodSpec(@NotNull GoMethodSpec o) {
        super.visitMethodSpec(o);
        checkSignature(o);
      }

      // Each guard returns without reporting. A name that is absent from the table, a missing
      // identifier or signature, a failed filter, or an expected signature that cannot be resolved
      // all leave the method unflagged.
      private void checkSignature(@NotNull GoNamedSignatureOwner signatureOwner) {
        String name = signatureOwner.getName();
        if (name == null) return;

        StandardMethod knownMethod = KNOWN_METHODS.get(name);
        if (knownMethod == null) return;

        PsiElement nameIdentifier = signatureOwner.getNameIdentifier();
        if (nameIdentifier == null) return;

        GoSignature signature = signatureOwner.getSignature();
        if (signature == null) return;

        // skip WriteTo() with more than one parameter
        if ("WriteTo".equals(knownMethod.getName()) && signature.getParameters().getDefinitionList().size() > 1) return;

        // errors methods are only checked on types that implement error
        if (isErrorsMethod(knownMethod.getName()) && !implementsErrorInterface(signatureOwner)) return;

        // A same-named method with an unrelated first parameter is treated as a different method.
        // For example, Seek(x string) is skipped because its first parameter is not int64.
        if (!firstParametersMatch(knownMethod, signature, signatureOwner)) return;

        // Null when the standard interface or its method cannot be resolved from this element's
        // project and module.
        GoNamedSignatureOwner expectedMethod = knownMethod.findMethod(signatureOwner);
        GoSignature expectedSignature = expectedMethod != null ? expectedMethod.getSignature() : null;
        if (expectedSignature == null) return;

        if (!GoTypeUtil.areSignaturesIdentical(expectedSignature, signature, false)) {
          // One builder renders both the actual and the expected method, so the two signatures in
          // the message are printed the same way: on one line, without parameter names, as HTML.
          GoPsiPresentationBuilder builder = GoPsiPresentationBuilder.create().oneline().withoutStructureAndInterfaceContent()
            .withoutParameterNames()
            .withPresentationFunction(new GoContextAwarePresentationFunction(signatureOwner.getContainingFile())).html();
          holder.registerProblem(
            nameIdentifier,
            GoStandardMethodsInspection.message("go.inspection.problem.method.has.non.standard.signature",
                                                GoStandardMethodsInspection.code(builder.build(signatureOwner, false)),
                                                GoStandardMethodsInspection.code(builder.build(expectedMethod, false))),
            new GoChangeSignatureFromStandardMethodQuickFix(signatureOwner, expectedSignature)
          );
        }
      }

      private boolean isErrorsMethod(@NotNull String name) {
        return ERRORS_METHODS.contains(name);
      }

      // An owner type that cannot be determined counts as not implementing error, so Is, As and
      // Unwrap on it are never reported.
      private boolean implementsErrorInterface(@NotNull GoNamedSignatureOwner signatureOwner) {
        GoType type = getMethodOwnerType(signatureOwner);
        return type != null && GoStdlibUtil.implementsError(type, type);
      }

      @Nullable
      private GoType getMethodOwnerType(GoNamedSignatureOwner signatureOwner) {
        if (signatureOwner instanceof GoMethodDeclaration) {
          return ((GoMethodDeclaration)signatureOwner).getReceiverType();
        }
        if (signatureOwner instanceof GoMethodSpec) {
          return tryCast(signatureOwner.getParent(), GoType.class);
        }
        return null;
      }

      // Returns true when the table entry sets no condition. Otherwise both first parameter types
      // must resolve and be identical. A method with no parameters fails here, so Format() with no
      // parameters is not reported.
      private boolean firstParametersMatch(@NotNull StandardMethod knownMethod,
                                           @NotNull GoSignature signature,
                                           @NotNull GoNamedSignatureOwner context) {
        // check first parameter type
        if (knownMethod.getFirstParameterCondition() != null) {
          GoType signatureFirstParameterType = getFirstParameterType(signature);
          if (signatureFirstParameterType == null) return false;

          GoType knownMethodFirstParameterType = getFirstParameterType(knownMethod, context);
          return knownMethodFirstParameterType != null &&
                 identical(knownMethodFirstParameterType, signatureFirstParameterType, true, context);
        }
        return true;
      }

      @Nullable
      private GoType getFirstParameterType(@NotNull GoSignature signature) {
        // Index 0 gives null when the signature has no parameters.
        GoParamDefinition paramDefinition = signature.getParameters().getDefinitionByIndex(0);
        return paramDefinition != null ? paramDefinition.getGoType(null) : null;
      }

      // Dereferences the condition without a null check, so it relies on firstParametersMatch
      // having already tested it.
      @Nullable
      private GoType getFirstParameterType(@NotNull StandardMethod knownMethod, @NotNull GoNamedSignatureOwner context) {
        // only called when the first parameter condition is set
        return knownMethod.getFirstParameterCondition().findType(context);
      }
    };
  }

  /**
   * Describes one standard method. It gives the name used for the name-based filters, an optional
   * first parameter type filter, and a way to produce the expected method relative to a context
   * element.
   */
  private interface StandardMethod {
    @Nullable
    GoNamedSignatureOwner findMethod(@NotNull PsiElement context);

    @NotNull
    String getName();

    @Nullable
    StandardType getFirstParameterCondition();
  }

  /**
   * Expected signature taken from a method on an existing interface; the type field holds that
   * interface's name and import path.
   */
  private static final class ExistingSignature implements StandardMethod {
    @NotNull final String name;
    @NotNull final StandardType type;
    @Nullable final StandardType firstParameterCondition;

    private ExistingSignature(@NotNull String name,
                              @NotNull String type, @NotNull String importPath,
                              @Nullable StandardType firstParameterCondition) {
      this.name = name;
      this.type = new StandardType(type, importPath);
      this.firstParameterCondition = firstParameterCondition;
    }

    @Nullable
    @Override
    public GoNamedSignatureOwner findMethod(@NotNull PsiElement context) {
      // Resolves the interface type, then returns the first method among all of its type spec's
      // methods whose name equals this entry's name. The result is null if the type or the method
      // is not found.
      GoType type = this.type.findType(context);
      if (type == null) return null;

      GoTypeSpec typeSpec = GoPsiImplUtil.getTypeSpecSafe(type);
      if (typeSpec != null) {
        for (GoNamedSignatureOwner method : typeSpec.getAllMethods()) {
          if (name.equals(method.getName())) return method;
        }
      }
      return null;
    }

    @Override
    public @NotNull String getName() {
      return name;
    }

    @Nullable
    @Override
    public StandardType getFirstParameterCondition() {
      return firstParameterCondition;
    }
  }

  /**
   * A type reference by name. A null import path means a builtin type such as int64.
   */
  private static final class StandardType {
    @NotNull final String name;
    @Nullable final String importPath;

    private StandardType(@NotNull String name, @Nullable String importPath) {
      this.name = name;
      this.importPath = importPath;
    }

    @Nullable
    public GoType findType(@NotNull PsiElement context) {
      // Builtin types are resolved directly, without any package lookup.
      if (importPath == null) {
        return GoPsiImplUtil.getBuiltinType(name, context);
      }

      // Scans every package that matches the import path and returns the first type spec with this
      // name that has a non-null type. If several packages match, the iteration order decides
      // which one is used.
      for (GoPackage aPackage : GoPackageUtil.findByImportPath(importPath, context.getProject(), module(context), ResolveState.initial())) {
        for (GoTypeSpec spec : find(name, context.getProject(), aPackage.getScope(), null)) {
          GoType type = spec.getGoType(null);
          if (type != null) return type;
        }
      }

      return null;
    }
  }

  /**
   * Expected signature given as source text, for methods that are not taken from an interface in
   * this table.
   */
  private static final class AnonymousSignature implements StandardMethod {
    private final String name;
    private final String functionSpec;

    private AnonymousSignature(@NotNull String name, @NotNull String functionSpec) {
      this.name = name;
      this.functionSpec = functionSpec;
    }

    @Override
    public @Nullable GoNamedSignatureOwner findMethod(@NotNull PsiElement context) {
      // For example, "Is(error) bool" becomes "package a\nfunc Is(error) bool {}". That text is
      // parsed into a fresh function declaration on every call, and only its signature is used.
      String text = String.format("package a\nfunc %s {}", functionSpec);
      return GoElementFactory.createElement(context.getProject(), text, GoFunctionDeclaration.class);
    }

    @Override
    public @NotNull String getName() {
      return name;
    }

    @Override
    public @Nullable StandardType getFirstParameterCondition() {
      // Without a condition, firstParametersMatch always passes for these entries.
      return null;
    }
  }
}
