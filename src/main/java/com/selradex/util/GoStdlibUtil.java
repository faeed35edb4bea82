/*
 * Answers whether calls, methods and types belong to given packages by resolving them and
 * comparing names and the declaring file's import path. Calls are resolved to a function or a
 * method declaration and then filtered by name, by package and, for methods, by receiver type
 * name. Type questions go to GoTypeUtil with a file to see the type from. Interface checks look up
 * the interface by import path from the context's module and test implementation against it.
 */
package com.selradex.util;

import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.util.ArrayUtil;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Recognises calls and types of the standard library (fmt.Sprintf, os.Exit, testing.T, error, ...).
 */
public final class GoStdlibUtil {
  /**
   * The same names are checked both as log package functions and as methods of log.Logger.
   */
  private static final String[] LOG_TERMINATING = {"Fatal", "Fatalf", "Fatalln", "Panic", "Panicf", "Panicln"};
  /**
   * The Skip names are included, so a skip call also counts as terminating; TESTING_SKIP is a
   * subset of this list.
   */
  private static final String[] TESTING_TERMINATING = {"FailNow", "Fatal", "Fatalf", "SkipNow", "Skip", "Skipf"};
  private static final String[] TESTING_SKIP = {"SkipNow", "Skip", "Skipf"};
  /**
   * Receiver types are matched by their spec name only, in package testing.
   */
  private static final String[] TESTING_TYPES = {"T", "B", "F", "TB", "common"};

  private GoStdlibUtil() {
  }

  /*
   * Calls
   */

  /**
   * Whether the call invokes a package-level function of the given package with one of the names.
   */
  @Contract("null, _, _ -> false")
  public static boolean isStdLibCall(@Nullable GoCallExpr call, @NotNull String importPath, String @NotNull ... functionNames) {
    // A null call, or one that does not resolve, gives a null owner and so false.
    GoSignatureOwner owner = call != null ? GoPsiImplUtil.resolveCall(call) : null;
    // Only a package-level function counts; a method with the same name fails the instanceof
    // check. For example, fmt.Errorf resolves to a function named Errorf in a file whose import
    // path is "fmt", so the check passes.
    return owner instanceof GoFunctionDeclaration && hasName((GoNamedElement)owner, functionNames) && isInPackage(owner, importPath);
  }

  /**
   * Whether the call invokes a method of one of the named types of the package with one of the
   * names.
   */
  private static boolean isStdLibMethodCall(@Nullable GoCallExpr call,
                                            @NotNull String importPath,
                                            String @NotNull [] typeNames,
                                            String @NotNull ... methodNames) {
    // Resolution, name and package checks mirror isStdLibCall, but only for methods.
    GoSignatureOwner owner = call != null ? GoPsiImplUtil.resolveCall(call) : null;
    if (!(owner instanceof GoMethodDeclaration)) return false;
    GoMethodDeclaration method = (GoMethodDeclaration)owner;
    if (!hasName(method, methodNames) || !isInPackage(method, importPath)) return false;
    GoTypeSpec receiverSpec = method.resolveTypeSpec();
    // For example, a Fatalf method in package log whose receiver spec is named Logger passes; the
    // same name on any other receiver type does not.
    return receiverSpec != null && ArrayUtil.contains(receiverSpec.getName(), typeNames);
  }

  public static boolean isPkgErrorsCall(@Nullable GoCallExpr call, String @NotNull ... functionNames) {
    // The import path is compared verbatim with the declaring file's path, computed without
    // vendoring.
    return isStdLibCall(call, "github.com/pkg/errors", functionNames);
  }

  /**
   * errors.New, fmt.Errorf and the constructors of github.com/pkg/errors.
   */
  public static boolean isErrorConstructor(@Nullable GoCallExpr call) {
    // Only package functions match; a method named New or Errorf on some type does not.
    return isStdLibCall(call, "errors", "New") ||
           isStdLibCall(call, "fmt", "Errorf") ||
           isPkgErrorsCall(call, "New", "Errorf");
  }

  public static boolean isOsExit(@Nullable GoCallExpr call) {
    return isStdLibCall(call, "os", "Exit");
  }

  /**
   * log.Fatal*, log.Panic* and the same methods of *log.Logger.
   */
  public static boolean isLogTerminatingCall(@Nullable GoCallExpr call) {
    return isStdLibCall(call, "log", LOG_TERMINATING) || isStdLibMethodCall(call, "log", new String[]{"Logger"}, LOG_TERMINATING);
  }

  /**
   * t.FailNow, t.Fatal*, t.Skip* of testing.T, testing.B and testing.F.
   */
  public static boolean isTestingTerminatingCall(@Nullable GoCallExpr call) {
    return isStdLibMethodCall(call, "testing", TESTING_TYPES, TESTING_TERMINATING);
  }

  public static boolean isTestingSkipCall(@Nullable GoCallExpr call) {
    return isStdLibMethodCall(call, "testing", TESTING_TYPES, TESTING_SKIP);
  }

  /**
   * A call of a function of package unsafe, with one of the names when any are given.
   */
  @Contract("null, _ -> false")
  public static boolean isUnsafeFunctionCall(@Nullable GoCallExpr call, String @NotNull ... functionNames) {
    // The package is identified by isUnsafeFile on the declaring file, not by an import path.
    GoSignatureOwner owner = call != null ? GoPsiImplUtil.resolveCall(call) : null;
    if (!(owner instanceof GoFunctionDeclaration) || !GoPsiImplUtil.isUnsafeFile(owner.getContainingFile())) return false;
    // An empty name list accepts every function of that file.
    return functionNames.length == 0 || hasName((GoNamedElement)owner, functionNames);
  }

  /*
   * Methods
   */

  /**
   * A method {@code String() string}, as fmt.Stringer asks for.
   */
  @Contract("null, _ -> false")
  public static boolean isStringMethod(@Nullable GoMethodDeclaration method, @Nullable PsiElement context) {
    // The name is checked before the signature, so differently named methods skip signature
    // resolution.
    return method != null && "String".equals(method.getName()) && isNoArgStringReturningMethod(method, context);
  }

  /**
   * A method with no parameters and one string result.
   */
  @Contract("null, _ -> false")
  public static boolean isNoArgStringReturningMethod(@Nullable GoMethodDeclaration method, @Nullable PsiElement context) {
    if (method == null) return false;
    GoSignature signature = method.getSignature();
    // The receiver is not in the parameter list, so a method with only a receiver passes this
    // check.
    if (signature == null || !signature.getParameters().getParameterDeclarationList().isEmpty()) return false;
    GoType result = signature.getResultType();
    // When no context is given, the method itself is where the result type is resolved as string.
    return result != null && GoTypeUtil.isString(result, context != null ? context : method);
  }

  /*
   * Types
   */

  public static boolean isStdLibType(@Nullable GoType type, @Nullable PsiElement context, @NotNull String importPath, @NotNull String typeName) {
    return isStdLibType(type, context, importPath, typeName, true);
  }

  /**
   * Whether the type (through pointers when allowed) is the named type of the given package.
   */
  public static boolean isStdLibType(@Nullable GoType type,
                                     @Nullable PsiElement context,
                                     @NotNull String importPath,
                                     @NotNull String typeName,
                                     boolean allowPointer) {
    if (type == null) return false;
    // The context's file is preferred, so the type is judged as seen from where it is used rather
    // than where it is declared.
    PsiFile file = context != null ? context.getContainingFile() : type.getContainingFile();
    return GoTypeUtil.isKnownType(type, file, importPath, typeName, allowPointer);
  }

  public static boolean isTestingT(@Nullable GoType type, @Nullable PsiElement context) {
    return isStdLibType(type, context, "testing", "T");
  }

  public static boolean isTestingB(@Nullable GoType type, @Nullable PsiElement context) {
    return isStdLibType(type, context, "testing", "B");
  }

  /**
   * Whether the type is the predeclared error or implements it.
   */
  public static boolean implementsError(@Nullable GoType type, @Nullable PsiElement context) {
    if (type == null) return false;
    // A direct match with the predeclared error needs no interface check.
    if (GoTypeUtil.isError(type, context)) return true;
    GoType error = GoPsiImplUtil.getBuiltinType("error", context != null ? context : type);
    // The builtin error type is looked up from the context, or from the type when there is no
    // context.
    return error != null && GoTypeUtil.isImplementsInterface(error, type, true, context);
  }

  public static boolean implementsStringerOrError(@Nullable GoType type, @Nullable PsiElement context) {
    // Without a context the Stringer branch always gives false, but the error branch can still
    // succeed.
    return implementsError(type, context) || implementsInterface(type, context, "fmt", "Stringer");
  }

  public static boolean implementsFormatter(@Nullable GoType type, @Nullable PsiElement context) {
    return implementsInterface(type, context, "fmt", "Formatter");
  }

  private static boolean implementsInterface(@Nullable GoType type, @Nullable PsiElement context, @NotNull String importPath, @NotNull String name) {
    // The context is required because the interface is found through its module and project.
    if (type == null || context == null) return false;
    GoInterfaceType iface = findInterface(context, importPath, name);
    return iface != null && GoTypeUtil.isImplementsInterface(iface, type, true, context);
  }

  /**
   * The interface type the package with the given import path declares under the name, as seen
   * from the context.
   */
  @Nullable
  public static GoInterfaceType findInterface(@NotNull PsiElement context, @NotNull String importPath, @NotNull String name) {
    // Packages are searched by import path from the context's module, with a resolve context built
    // on the element.
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(importPath, context.getProject(), GoUtil.module(context),
                                                                    GoPsiImplUtil.createContextOnElement(context));
    if (packages == null) return null;
    for (GoPackage goPackage : packages) {
      for (PsiFile file : goPackage.files()) {
        if (!(file instanceof GoFile)) continue;
        for (GoTypeSpec spec : ((GoFile)file).getTypes()) {
          // Type specs with other names are skipped; a matching spec that is not an interface type
          // is also skipped, and the search goes on.
          if (!name.equals(spec.getName())) continue;
          GoSpecType specType = spec.getSpecType();
          GoType type = specType != null ? specType.getType() : null;
          // The first matching interface across all packages and files wins.
          if (type instanceof GoInterfaceType) return (GoInterfaceType)type;
        }
      }
    }
    // Reached when no package, file or spec yields such an interface.
    return null;
  }

  /*
   * Helpers
   */

  private static boolean hasName(@NotNull GoNamedElement element, String @NotNull [] names) {
    String name = element.getName();
    // A declaration without a name never matches.
    return name != null && ArrayUtil.contains(name, names);
  }

  private static boolean isInPackage(@NotNull PsiElement element, @NotNull String importPath) {
    PsiFile file = element.getContainingFile();
    // Non-Go files never match, and the import path is taken without vendoring.
    return file instanceof GoFile && importPath.equals(((GoFile)file).getImportPath(false));
  }
}
