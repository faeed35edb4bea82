/*
 * Reports Go calls whose results are discarded while at least one result type implements error,
 * unless the called function or method appears in this inspection's exclusion sets. The visitor
 * filters in order: unused result, error-typed result, then resolution of the callee and lookup by
 * import path and name, plus receiver text for methods. The same key-building helpers serve
 * exclude, which adds a call's target to those sets. readSettings and writeSettings persist the
 * sets, createOptionsPanel shows them as editable tables, and the offered fixes depend on whether
 * the call sits in a defer or go statement.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoExcludeFromUnhandledInspectionQuickFix;
import com.selradex.quickfix.GoHandleErrorFix;
import com.selradex.quickfix.GoIgnoreExplicitlyQuickFix;
import com.selradex.quickfix.GoIgnoreExplicitlyWithClosureQuickFix;
import com.selradex.quickfix.GoWrapErrorHandlingInClosureQuickFix;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ui.ListTable;
import com.intellij.codeInspection.ui.ListWrappingTableModel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class GoUnhandledErrorResultInspection extends GoInspectionBase {
  /**
   * Default function exclusions written as import path, a dot, then the function name, as in
   * "math/rand.Read".
   */
  private static final Set<String> DEFAULT_EXCLUDED_FUNCTIONS = ContainerUtil.set("fmt.Errorf",
                                                                                  "fmt.Print",
                                                                                  "fmt.Printf",
                                                                                  "fmt.Println",
                                                                                  "math/rand.Read");

  /**
   * Method exclusions written as "(receiver).Name" with a leading "*" for pointer receivers; each
   * is split by add, so a malformed entry throws while the class initializes.
   */
  private static final GoMethodDescriptors DEFAULT_EXCLUDED_METHODS = defaults(
    ContainerUtil.set("(*bytes.Buffer).Write",
                      "(*bytes.Buffer).WriteByte",
                      "(*bytes.Buffer).WriteRune",
                      "(*bytes.Buffer).WriteString",
                      "(*math/rand.Rand).Read",
                      "(*strings.Builder).Write",
                      "(*strings.Builder).WriteByte",
                      "(*strings.Builder).WriteRune",
                      "(*strings.Builder).WriteString",
                      "(hash.Hash).Write"));

  /**
   * Static and shared by every instance; the test-only setters append here and isExcluded merges
   * these into the instance sets when running in unit test mode.
   */
  private static final List<String> ourTestExcludedFunctions = new SmartList<>();
  private static final List<String> ourTestExcludedMethods = new SmartList<>();

  /**
   * Per-instance sets seeded from the defaults; settings reading, exclude and the options panel
   * all work on these.
   */
  private final GoFunctionDescriptors myExcludedFunctions = new GoFunctionDescriptors(DEFAULT_EXCLUDED_FUNCTIONS);
  private final GoMethodDescriptors myExcludedMethods = new GoMethodDescriptors(DEFAULT_EXCLUDED_METHODS);

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitCallExpr(@NotNull GoCallExpr callExpression) {
        super.visitCallExpr(callExpression);
        // Only calls whose result is discarded go further.
        if (!GoUnusedCallResultInspection.isCallWithUnusedResult(callExpression)) return;

        // The call's type may be a result tuple, so it is flattened; for a function returning
        // (int, error) the list has two entries and the error entry alone is enough to continue.
        List<GoType> resultTypes = GoTypeUtil.getListOfTypesFromTypeList(callExpression.getGoType(null));
        if (!resultTypes.stream().anyMatch(type -> GoStdlibUtil.implementsError(type, callExpression))) return;

        // When the reference is missing or resolves to something other than a named signature
        // owner, no exclusion can match and the problem is reported.
        GoReferenceExpression ref = GoPsiUtil.getCallReference(callExpression);
        if (ref != null) {
          GoNamedSignatureOwner signatureOwner = ObjectUtils.tryCast(ref.resolve(), GoNamedSignatureOwner.class);
          if (signatureOwner != null && isExcluded(callExpression, signatureOwner)) return;
        }

        holder.registerProblem(callExpression,
                               GoUnhandledErrorResultInspection.message("go.inspection.problem.unhandled.error"),
                               fixes(callExpression));
      }
    };
  }

  /**
   * Builds the same key that exclude stores, choosing the form by the kind of declaration the call
   * resolved to; any other kind is never excluded.
   */
  private boolean isExcluded(@NotNull GoCallExpr callExpression, @NotNull GoNamedSignatureOwner signatureOwner) {
    // in tests, exclusions registered via setTestExcluded* are merged into the current settings
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      ourTestExcludedFunctions.forEach(myExcludedFunctions::add);
      ourTestExcludedMethods.forEach(m -> add(myExcludedMethods, m));
    }

    GoFunctionDeclaration funcDeclaration = ObjectUtils.tryCast(signatureOwner, GoFunctionDeclaration.class);
    if (funcDeclaration != null) {
      String importPath = GoUtil.getImportPath(funcDeclaration, callExpression);
      // For a call to fmt.Println the key is the import path of the declaring package as seen from
      // the call plus "Println", which matches the "fmt.Println" default.
      return myExcludedFunctions.contains(importPath, funcDeclaration.getName());
    }

    GoMethodDeclaration methodDeclaration = ObjectUtils.tryCast(signatureOwner, GoMethodDeclaration.class);
    if (methodDeclaration != null) {
      // Passing the call makes the receiver type come from the call's qualifier rather than from
      // the method's declared receiver.
      Trinity<String, String, String> parts = getMethodFqnParts(methodDeclaration, callExpression, callExpression);
      return parts != null && myExcludedMethods.contains(parts.first, parts.second, parts.third);
    }

    GoMethodSpec methodSpec = ObjectUtils.tryCast(signatureOwner, GoMethodSpec.class);
    if (methodSpec != null) {
      Trinity<String, String, String> parts = getMethodFqnParts(methodSpec, callExpression, callExpression);
      return parts != null && myExcludedMethods.contains(parts.first, parts.second, parts.third);
    }

    return false;
  }

  /**
   * Returns (import path, receiver text, method name) or null when any part is unknown. With a
   * call, the receiver's type declaration comes from the qualifier's type; without one, from the
   * declared receiver. For WriteString called on a variable whose type resolves to Buffer in
   * package bytes, with a pointer receiver, the result is ("bytes", "*Buffer", "WriteString"),
   * matching the "(*bytes.Buffer).WriteString" default.
   */
  @Nullable
  public static Trinity<String, String, String> getMethodFqnParts(@NotNull GoMethodDeclaration methodDeclaration,
                                                                  @NotNull PsiElement context,
                                                                  @Nullable GoCallExpr callExpression) {
    GoType methodReceiverType = methodDeclaration.getReceiverType();
    if (methodReceiverType == null) return null;

    GoTypeSpec receiverTypeSpec = callExpression == null 
                                  ? getReceiverTypeSpec(methodReceiverType)
                                  : findReceiverTypeDeclaration(callExpression);

    if (receiverTypeSpec == null) return null;

    String receiverTypeName = receiverTypeSpec.getName();
    if (receiverTypeName == null) return null;

    // The "*" comes from the declared receiver, not from the qualifier, so calling a
    // pointer-receiver method on a plain value still yields "*Buffer".
    String receiverTypeText = methodReceiverType instanceof GoPointerType ? "*" + receiverTypeName : receiverTypeName;
    String importPath = GoUtil.getImportPath(receiverTypeSpec, context);
    String methodName = methodDeclaration.getName();

    return importPath != null && methodName != null
           ? Trinity.create(importPath, receiverTypeText, methodName)
           : null;
  }
  
  /**
   * Interface method variant: without a call the type is the declaration enclosing the spec, with
   * a call it is the qualifier's type; no "*" is ever added, so h.Write on a hash.Hash value gives
   * ("hash", "Hash", "Write").
   */
  @Nullable
  public static Trinity<String, String, String> getMethodFqnParts(@NotNull GoMethodSpec methodSpec,
                                                                  @NotNull PsiElement context,
                                                                  @Nullable GoCallExpr callExpression) {
    GoTypeSpec typeSpec = callExpression == null 
                          ? PsiTreeUtil.getParentOfType(methodSpec, GoTypeSpec.class)
                          : findReceiverTypeDeclaration(callExpression);
    if (typeSpec == null) return null;

    String importPath = GoUtil.getImportPath(typeSpec, context);
    String methodName = methodSpec.getName();

    return importPath != null && methodName != null
           ? Trinity.create(importPath, typeSpec.getName(), methodName)
           : null;
  }

  /**
   * Takes the qualifier of the call, such as b in b.Write(), and resolves its type; an unqualified
   * call has no qualifier and yields null.
   */
  @Nullable
  private static GoTypeSpec findReceiverTypeDeclaration(@NotNull GoCallExpr callExpression) {
    GoReferenceExpression ref = GoPsiUtil.getCallReference(callExpression);
    GoExpression qualifier = ref != null ? ref.getExpressionQualifier() : null;
    GoType type = qualifier != null ? qualifier.getGoType(null) : null;
    return getReceiverTypeSpec(type);
  }

  @Nullable
  private static GoTypeSpec getReceiverTypeSpec(@Nullable GoType type) {
    // Stripping pointer and parentheses lets *T and (T) both resolve to the declaration of T.
    GoType unwrappedType = GoTypeUtil.unwrapPointerAndParTypes(type);
    GoTypeReferenceExpression typeRef = unwrappedType != null ? unwrappedType.getTypeReferenceExpression() : null;
    return typeRef != null ? ObjectUtils.tryCast(typeRef.resolve(), GoTypeSpec.class) : null;
  }

  /**
   * Converts descriptor strings into a fresh descriptor set, failing on the first malformed
   * string.
   */
  @NotNull
  private static GoMethodDescriptors defaults(@NotNull Set<String> methodDescriptors) {
    GoMethodDescriptors specialMethods = new GoMethodDescriptors();
    methodDescriptors.forEach(methodDescriptor -> add(specialMethods, methodDescriptor));
    return specialMethods;
  }

  /**
   * asParts returns null for a string it cannot split, which is turned into an exception instead
   * of being skipped.
   */
  private static void add(@NotNull GoMethodDescriptors specialMethods, @NotNull String methodDescriptor) {
    Trinity<String, String, String> parts = GoMethodDescriptors.asParts(methodDescriptor);
    if (parts == null) throw new IllegalArgumentException("Bad method descriptor: " + methodDescriptor);
    specialMethods.add(parts.first, parts.second, parts.third);
  }

  /**
   * Stores the call's target using the same keys isExcluded later looks up; if the import path,
   * name or receiver parts cannot be determined, nothing is added.
   */
  public void exclude(@NotNull GoCallExpr callExpression, @NotNull GoNamedSignatureOwner signatureOwner) {
    GoFunctionDeclaration funcDeclaration = ObjectUtils.tryCast(signatureOwner, GoFunctionDeclaration.class);
    if (funcDeclaration != null) {
      String importPath = GoUtil.getImportPath(funcDeclaration, callExpression);
      String functionName = funcDeclaration.getName();
      if (importPath == null || functionName == null) return;

      myExcludedFunctions.add(importPath, functionName);
    }

    GoMethodDeclaration methodDeclaration = ObjectUtils.tryCast(signatureOwner, GoMethodDeclaration.class);
    if (methodDeclaration != null) {
      Trinity<String, String, String> parts = getMethodFqnParts(methodDeclaration, callExpression, callExpression);
      if (parts == null) return;

      myExcludedMethods.add(parts.first, parts.second, parts.third);
    }

    GoMethodSpec methodSpec = ObjectUtils.tryCast(signatureOwner, GoMethodSpec.class);
    if (methodSpec != null) {
      Trinity<String, String, String> parts = getMethodFqnParts(methodSpec, callExpression, callExpression);
      if (parts == null) return;

      myExcludedMethods.add(parts.first, parts.second, parts.third);
    }
  }

  /**
   * Inside defer or go statements the closure-based fixes are offered in place of in-place
   * handling; the exclude fix is offered in both cases.
   */
  public static LocalQuickFix @NotNull [] fixes(@NotNull GoCallExpr callExpression) {
    return GoUnusedCallResultInspection.isInsideDeferOrGoStatement(callExpression)
           ? fixes(new GoIgnoreExplicitlyWithClosureQuickFix(callExpression),
                   new GoWrapErrorHandlingInClosureQuickFix(callExpression),
                   new GoExcludeFromUnhandledInspectionQuickFix(callExpression))
           : fixes(new GoHandleErrorFix(callExpression),
                   new GoIgnoreExplicitlyQuickFix(callExpression),
                   new GoExcludeFromUnhandledInspectionQuickFix(callExpression));
  }

  /**
   * Both lists are read from the same settings element.
   */
  @Override
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    GoFunctionDescriptors.readList(node, myExcludedFunctions);
    GoMethodDescriptors.readList(node, myExcludedMethods);
  }

  @Override
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    myExcludedFunctions.writeList(node);
    // The method list receives DEFAULT_EXCLUDED_METHODS as an extra argument when written, while
    // the function list is written without defaults.
    myExcludedMethods.writeList(node, DEFAULT_EXCLUDED_METHODS);
  }

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    // Two columns, import path and function name, built from the function set's lists.
    ListWrappingTableModel functionTableModel = new ListWrappingTableModel(
      Arrays.asList(myExcludedFunctions.getImportPaths(), myExcludedFunctions.getFunctionNames()),
      GoBundle.message("go.inspection.options.panel.import.path"),
      GoBundle.message("go.inspection.options.panel.function.name")
    );
    JPanel functionPanel = GoUnusedCallResultInspection.createAddRemovePanel(new ListTable(functionTableModel));

    // Three columns for methods: import path, receiver text and method name.
    ListWrappingTableModel methodTableModel = new ListWrappingTableModel(
      Arrays.asList(myExcludedMethods.getImportPaths(), myExcludedMethods.getReceivers(), myExcludedMethods.getMethodNames()),
      GoBundle.message("go.inspection.options.panel.import.path"),
      GoBundle.message("go.inspection.options.panel.receiver"),
      GoBundle.message("go.inspection.options.panel.method.name")
    );
    JPanel methodPanel = GoUnusedCallResultInspection.createAddRemovePanel(new ListTable(methodTableModel));

    // Both add/remove panels are placed together under one exclusion heading.
    return GoUnusedCallResultInspection.createOptionsPanel(functionPanel, methodPanel,
                                                           GoBundle.message("go.inspection.options.panel.exclude"));
  }

  /**
   * Appends rather than replaces, so repeated calls accumulate entries in the shared static list.
   */
  @TestOnly
  static void setTestExcludedFunctions(String @NotNull ... excluded) {
    ourTestExcludedFunctions.addAll(Arrays.asList(excluded));
  }

  /**
   * Same accumulation for method descriptors, which must be in the "(receiver).Name" form or add
   * will throw when they are merged.
   */
  @TestOnly
  static void setTestExcludedMethods(String @NotNull ... excluded) {
    ourTestExcludedMethods.addAll(Arrays.asList(excluded));
  }

  /**
   * When the given disposable is disposed, the instance sets are restored to the defaults; the
   * static test lists are left as they are.
   */
  @TestOnly
  void resetStateOnDispose(@NotNull Disposable disposable) {
    Disposer.register(disposable, () -> {
      myExcludedMethods.clear();
      myExcludedMethods.addAll(DEFAULT_EXCLUDED_METHODS);
      
      myExcludedFunctions.clear();
      myExcludedFunctions.addAll(DEFAULT_EXCLUDED_FUNCTIONS);
    });
  }
}
