/*
 * Rewrites a call whose error result goes unhandled into an expression that wraps it; subclasses
 * build that expression from the state collected here. run calls setup, which records the result
 * count and error index and picks the call text the wrapper will invoke. For a deferred call whose
 * arguments must be evaluated at the defer statement, setup also builds parameter texts, argument
 * texts and a call that uses the parameter names. wrap then replaces the call, adds the imports
 * gathered while writing type texts, highlights the call inside the new block and runs the
 * afterReplace hook. The naming helpers share myExistingNames to avoid names already taken.
 */
package com.selradex.quickfix;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.editor.template.GoErrorVariableDefinitionMacro;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.IntPair;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a code block to wrap a function call.
 * <p>
 * For deferred calls whose arguments cannot be inlined, the wrapping code accepts the same parameters as the original call
 * and the original arguments are passed to it. For method calls a parameter is also added for the receiver; when the method
 * has a pointer receiver and the receiver expression is not a pointer, the receiver argument is passed with <code>&</code>.
 */
abstract class GoUnhandledErrorWrapper {
  /**
   * Call being replaced; also the context for resolving types and the source of the containing
   * file and PSI manager.
   */
  @NotNull private final GoCallExpr myCall;
  /**
   * Parameter declaration texts for the wrapper in order; one entry per declaration, so a grouped
   * declaration yields a single entry such as "a, b int" and a variadic one "args ...string".
   */
  @NotNull protected final List<String> myParameters = new SmartList<>();
  /**
   * One bare name per parameter in declaration order, so it can be longer than myParameters; for
   * method calls the receiver name is first.
   */
  @NotNull private final List<String> myParameterNames = new SmartList<>();
  /**
   * Argument texts passed to the wrapper, lined up with myParameterNames: the receiver (prefixed
   * with & when needed) first for methods, then the original arguments.
   */
  @NotNull protected final List<String> myArguments = new SmartList<>();
  /**
   * Call text placed inside the wrapper; stays null until setup succeeds, and wrap refuses to run
   * while it is null.
   */
  @Nullable protected String myWrappedCall;
  /**
   * -1 marks this and myErrorVariableIndex as not yet computed; wrap checks both.
   */
  protected int myCallResultsCount = -1;
  protected int myErrorVariableIndex = -1;
  /**
   * Names already taken by generated parameters; calculateName adds to it and suggestName avoids
   * its members.
   */
  @NotNull protected final Set<String> myExistingNames = new HashSet<>();
  /**
   * Imports needed by the generated type texts, added to the file only after the replacement.
   */
  @NotNull private final Set<GoImport> myImports = new HashSet<>();

  protected GoUnhandledErrorWrapper(@NotNull GoCallExpr call) {
    myCall = call;
  }

  void run(@NotNull Project project,
           @Nullable Editor editor,
           @NotNull GoCallExpr call,
           @NotNull PsiElement parent) {
    // Only a GoDeferStatement parent takes the parameter-building path; when setup fails it has
    // already shown an error hint and nothing is changed.
    if (setup(project, editor, call, parent instanceof GoDeferStatement)) {
      wrap(project, editor);
    }
  }

  private boolean setup(@NotNull Project project,
                        @Nullable Editor editor,
                        @NotNull GoCallExpr call,
                        boolean isDeferred) {
    // Null when the results of the call cannot be determined, in which case the fix stops with a
    // hint.
    IntPair resultsCountAndErrorIndex = GoErrorVariableDefinitionMacro.getResultsCountAndErrorIndex(call);
    if (resultsCountAndErrorIndex == null) {
      CommonRefactoringUtil.showErrorHint(project, editor,
                                          GoBundle.message("go.fix.failed.to.introduce.variables.from.call"),
                                          GoBundle.message("go.fix.failed.to.handle.error"),
                                          null);
      return false;
    }
    myCallResultsCount = resultsCountAndErrorIndex.first;
    myErrorVariableIndex = resultsCountAndErrorIndex.second;
    // A non-deferred call runs inside the wrapper at the same moment it ran before, so its text is
    // reused unchanged.
    if (!isDeferred) {
      myWrappedCall = call.getText();
      return true;
    }
    // A deferred call evaluates its arguments at the defer statement, so arguments with effects or
    // changing values must be captured as wrapper parameters; that needs the resolved signature.
    GoNamedSignatureOwner signatureOwner = GoInspectionUtil.resolveCall(call);
    GoSignature signature = signatureOwner != null ? signatureOwner.getSignature() : null;
    if (signature == null) {
      CommonRefactoringUtil.showErrorHint(project, editor,
                                          GoBundle.message("go.fix.failed.to.resolve.called.function.signature"),
                                          GoBundle.message("go.fix.failed.to.handle.error"),
                                          null);
      return false;
    }
    // Can inline all the deferred call arguments
    if (signatureOwner instanceof GoFunctionDeclaration) {
      // If every argument can be inlined, evaluating it later inside the wrapper gives the same
      // result, so the call is kept as written.
      if (ContainerUtil.all(call.getArgumentList().getExpressionList(), e -> canInlineArgument(e))) {
        myWrappedCall = call.getText();
        return true;
      }
      addParameters(signature.getParameters());
      call.getArgumentList().getExpressionList().forEach(e -> myArguments.add(e.getText()));
      // For example defer f(g()) with func f(n int) gives the parameter "n int", the argument
      // "g()" and the wrapped call "f(n)".
      myWrappedCall = call.getExpression().getText() + "(" + StringUtil.join(myParameterNames, ", ") + ")";
    }
    // Can inline the receiver and deferred call arguments
    else {
      // The resolved owner is not a function declaration, so the call is treated as a method call
      // whose receiver is the qualifier of the call reference.
      GoReferenceExpression callReference = GoPsiUtil.getCallReference(call);
      GoExpression qualifier = callReference != null ? callReference.getExpressionQualifier() : null;
      if (qualifier == null) {
        CommonRefactoringUtil.showErrorHint(project, editor,
                                            GoBundle.message("go.fix.call.receiver.is.not.an.expression"),
                                            GoBundle.message("go.fix.failed.to.handle.error"),
                                            null);
        return false;
      }
      if (canInlineArgument(qualifier) && ContainerUtil.all(call.getArgumentList().getExpressionList(), e -> canInlineArgument(e))) {
        myWrappedCall = call.getText();
        return true;
      }
      // Add original receiver and its parameters too
      boolean needPointer = isMethodCallWithImplicitTakeAddress(qualifier, signatureOwner);
      addParameters(qualifier, needPointer, signature.getParameters());
      String receiverArgument = needPointer ? "&" + qualifier.getText() : qualifier.getText();
      myArguments.add(receiverArgument);
      call.getArgumentList().getExpressionList().forEach(e -> myArguments.add(e.getText()));
      // Call the method on the receiver parameter with the remaining parameters
      String firstParameterName = ContainerUtil.getFirstItem(myParameterNames);
      List<String> restParameters = ContainerUtil.subList(myParameterNames, 1);
      myWrappedCall = firstParameterName + "." + signatureOwner.getName() + "(" + StringUtil.join(restParameters, ", ") + ")";
    }
    return true;
  }

  private static boolean isMethodCallWithImplicitTakeAddress(@NotNull GoExpression qualifier,
                                                             @NotNull GoNamedSignatureOwner declaration) {
    // True only when the method's receiver type, after alias unwrapping, is a pointer; unwrapAlias
    // may return null, in which case the type itself is checked.
    return Optional.ofNullable(ObjectUtils.<GoMethodDeclaration>tryCast(declaration, GoMethodDeclaration.class))
                   .map(GoMethodDeclaration::getReceiverType)
                   .map(t -> ObjectUtils.notNull(GoTypeUtil.unwrapAlias(t, qualifier), t))
                   .filter(t -> t instanceof GoPointerType)
                   .isPresent() &&
           // The receiver expression is not a pointer
           Optional.ofNullable(qualifier.getGoType(null))
                   .map(t -> ObjectUtils.notNull(GoTypeUtil.unwrapAlias(t, qualifier), t))
                   .filter(t -> t instanceof GoPointerType)
                   .isEmpty();
  }

  private static boolean canInlineArgument(@NotNull GoExpression argument) {
    // Walks the argument's subtree and skips each element judged free to evaluate later; if any
    // element remains, the argument is not inlinable.
    return GoPsiTreeUtil.goTraverser()
                        .withRoot(argument)
                        // Called function expressions are not checked
                        .forceIgnore(child -> {
                          // Callee expressions are excluded from the walk, so the name len in
                          // len("ab") is never judged by itself.
                          if (child == argument) return false;
                          PsiElement parent = child.getParent();
                          if (parent instanceof GoCallExpr && ((GoCallExpr)parent).getExpression() == child) return true;
                          if (parent instanceof GoBuiltinCallExpr && ((GoBuiltinCallExpr)parent).getExpression() == child) return true;
                          return false;
                        }).traverse()
                        .skipWhile(element -> {
                          GoExpression expression = ObjectUtils.tryCast(element, GoExpression.class);
                          if (expression instanceof GoCallExpr) {
                            // Only calls to len, cap, complex, real or imag and type conversions
                            // pass; their own arguments are still walked, so len(s) fails because
                            // s is not a constant.
                            return GoPsiUtil.isBuiltinFunctionCall((GoCallExpr)expression, "len", "cap", "complex", "real", "imag") ||
                                   GoPsiUtil.isConversionExpression(expression);
                          }
                          else if (expression instanceof GoBuiltinCallExpr) {
                            return ((GoBuiltinCallExpr)expression).isTrulyBuiltin() || GoPsiUtil.isConversionExpression(expression);
                          }
                          else if (expression instanceof GoReferenceExpression) {
                            // Only constant references and nil pass; any variable reference could
                            // change before the deferred call runs.
                            return expression.isConstant() || GoExpressionUtil.isNil(expression);
                          }
                          else if (expression instanceof GoFunctionLit) {
                            // Function literals are not inlined
                            return false;
                          }
                          else if (expression instanceof GoUnaryExpr) {
                            // Channel receive expressions are not inlined
                            return ((GoUnaryExpr)expression).getArrow() == null;
                          }
                          // Other elements, including non-expression nodes and operators such as a
                          // binary expression, pass here, leaving their operands to be judged.
                          return true;
                        }).isEmpty();
  }

  private void addParameters(@NotNull GoParameters parameters) {
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      // Declarations are typed through getInterfaceIfNull with the call as context before their
      // type text is written.
      GoType type = GoTypeUtil.getInterfaceIfNull(declaration.getType(), myCall);
      List<String> names = ContainerUtil.map(declaration.getParamDefinitionList(), this::calculateName);
      // An unnamed parameter such as the one in func(int) gets a suggested name built from a fake
      // type owner of its type.
      if (names.isEmpty()) {
        names = Collections.singletonList(suggestName(new GoFakeTypeOwner(myCall.getManager(), type, myCall.getContainingFile())));
      }
      String namesText = StringUtil.join(names, ", ");
      String typeText = calculateTypeText(type);
      myParameters.add(String.format("%s %s%s", namesText, declaration.isVariadic() ? "..." : "", typeText));
      myParameterNames.addAll(names);
    }
  }

  private void addParameters(@NotNull GoExpression receiver,
                             boolean pointerReceiver,
                             @NotNull GoParameters parameters) {
    // The signature parameters are added first, so the receiver name is chosen after their names
    // are taken and is then inserted at index 0.
    addParameters(parameters);

    // A plain reference receiver keeps its identifier, with a number suffix if a parameter already
    // uses it; other receiver expressions get a calculated name.
    String name = receiver instanceof GoReferenceExpression
                  ? GoNameSuggestionProvider
                    .addNumberSuffixIfNeeded(((GoReferenceExpression)receiver).getIdentifier().getText(), myExistingNames)
                  : calculateName(receiver);

    String typeText = calculateTypeText(receiver.getGoType(null));
    // The * matches the & added to the receiver argument in setup.
    myParameters.add(0, String.format("%s %s%s", name, pointerReceiver ? "*" : "", typeText));
    myParameterNames.add(0, name);
  }

  @NotNull
  private String calculateName(@NotNull GoTypeOwner typeOwner) {
    // A named element keeps its own name unless that name is already taken; either way the result
    // is recorded in myExistingNames.
    String name = typeOwner instanceof GoNamedElement ? ((GoNamedElement)typeOwner).getName() : null;
    if (name == null || myExistingNames.contains(name)) {
      name = suggestName(typeOwner);
    }
    myExistingNames.add(name);
    return name;
  }

  @NotNull
  private String suggestName(@NotNull GoTypeOwner typeOwner) {
    GoNameSuggestionProvider.Settings settings = new GoNameSuggestionProvider.Settings(myExistingNames);
    // Returns the provider's first suggestion, which is built with settings holding the names
    // already taken.
    return ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(typeOwner, null, settings));
  }

  @NotNull
  private String calculateTypeText(@Nullable GoType type) {
    // Type text is written relative to the call's file, and any imports it requires are collected
    // for wrap.
    GoRefactoringUtil.TypeTextWithImports typeTextWithImports = GoRefactoringUtil.getTypeTextWithImports((GoFile)myCall.getContainingFile(),
                                                                                                        type);
    myImports.addAll(typeTextWithImports.imports);
    return typeTextWithImports.typeText;
  }

  private void wrap(@NotNull Project project, @Nullable Editor editor) {
    if (myWrappedCall == null || myCallResultsCount < 0 || myErrorVariableIndex < 0) {
      // Reached only if wrap runs without a successful setup.
      throw new IllegalStateException("Cannot create wrapper, some required values are missing");
    }
    // replace returns the element now in the tree, so later lookups use it rather than the
    // detached original.
    PsiElement wrappedCallExpression = myCall.replace(createWrappedCallExpression(project));
    GoRefactoringUtil.addImports((GoFile)wrappedCallExpression.getContainingFile(), myImports);
    // The wrapper is expected to contain a block; the first call found inside it is the wrapped
    // call that gets highlighted.
    GoBlock wrapperBlock = Objects.requireNonNull(PsiTreeUtil.findChildOfType(wrappedCallExpression, GoBlock.class));
    GoCallExpr callInsideWrapper = Objects.requireNonNull(PsiTreeUtil.findChildOfType(wrapperBlock, GoCallExpr.class));
    GoRefactoringUtil.highlightSearchResults(project, editor, Collections.singletonList(callInsideWrapper));
    afterReplace(project, editor, wrappedCallExpression);
  }

  @NotNull
  protected abstract GoExpression createWrappedCallExpression(@NotNull Project project);

  /**
   * Hook run after the replacement and highlighting; the default does nothing.
   */
  protected void afterReplace(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement wrappedCallExpression) {
  }
}
