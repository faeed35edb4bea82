/*
 * Works out how a Go function's signature must change so that it fits a list of argument or result
 * expressions, and then runs that change as a quick fix. `buildParameters` walks the expressions
 * alongside the existing `GoParameterInfo` list. It returns the new parameter list and fills an
 * HTML preview, with removed or replaced types struck through and added or changed types in bold.
 * It returns null when no single kind of edit (remove, add or change) fits. Subclasses pass the
 * result to `refactorImplementations` and `doRefactoring`. `doRefactoring` runs the builder
 * directly in tests or when the function has fewer than two usages; otherwise it shows the
 * builder.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoChangeSignatureHandler;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.core.CoreBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GoChangeSignatureQuickFixBase extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Label shown by `getText`; subclasses may replace it with a richer chunk, which `getText` wraps
   * in an html tag.
   */
  protected HtmlChunk myText = HtmlChunk.text(GoBundle.message("go.fix.change.signature.from.usage.text"));
  /**
   * When true, `isAssignable` requires the argument type to be identical to the parameter type
   * instead of merely assignable under Go rules.
   */
  private final boolean myCheckIdentical;

  protected GoChangeSignatureQuickFixBase(@NotNull PsiElement element) {
    this(element, false);
  }

  protected GoChangeSignatureQuickFixBase(@NotNull PsiElement element, boolean checkIdentical) {
    super(element);
    myCheckIdentical = checkIdentical;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  /**
   * Adds this fix to the list only when `isAvailable()` holds, so callers can offer it without
   * checking first.
   */
  public void addIfAvailable(@NotNull List<LocalQuickFix> fixes) {
    ContainerUtil.addIfNotNull(fixes, ObjectUtils.tryCast(isAvailable() ? this : null, LocalQuickFix.class));
  }

  /**
   * The Boolean passed to `refactoring` is the unit-test flag. If the method cannot be made
   * writable, a read-only error hint is shown and `refactoring` is never called.
   */
  protected static void refactorImplementations(@NotNull GoNamedSignatureOwner method,
                                                @Nullable Editor editor,
                                                @NotNull BiConsumer<GoNamedSignatureOwner, Boolean> refactoring) {
    boolean success = FileModificationService.getInstance().preparePsiElementsForWrite(method);
    if (success) {
      GoMethodSpec methodSpec = GoChangeSignatureHandler.findMethodSpec(method);

      // outside of tests, let the user choose between the interface method and the implementation
      boolean showPopup = editor != null && methodSpec != null &&
                          !ApplicationManager.getApplication().isUnitTestMode();

      // A popup is shown only when there is an editor and an interface method spec exists outside
      // tests. Otherwise the choice is made here without asking.
      if (showPopup) {
        String action = GoBundle.message("go.refactoring.refactor.action");
        GoChangeSignatureHandler.createPopup(method, methodSpec, action, refactoring).showInBestPositionFor(editor);
      }
      else {
        // In tests the interface method spec wins when it exists. Outside tests, this branch is
        // reached only without an editor or without a spec, so the method itself is refactored.
        refactoring.accept(methodSpec != null && ApplicationManager.getApplication().isUnitTestMode() ? methodSpec : method,
                           ApplicationManager.getApplication().isUnitTestMode());
      }
    }
    else {
      String message = RefactoringBundle.getCannotRefactorMessage(
        CoreBundle.message("editing.read.only.file.hint"));

      String title = RefactoringBundle.message("changeSignature.refactoring.name");
      CommonRefactoringUtil.showErrorHint(method.getProject(), editor, message, title, null);
    }
  }

  protected static void doRefactoring(@NotNull final GoNamedSignatureOwner method,
                                    @NotNull Project project,
                                    @NotNull GoChangeSignatureBuilder refactoring) {
    if (shouldRunImmediately(method, project)) {
      refactoring.run();
    }
    else {
      refactoring.show();
    }
  }

  /**
   * Returns true in tests. An interface method spec always goes to `show()`. Otherwise usages are
   * counted, but at most two are collected: one call site runs the change at once, two or more
   * open the builder. A cancelled search makes `success` false, which also opens the builder.
   */
  private static boolean shouldRunImmediately(@NotNull final GoNamedSignatureOwner method, @NotNull Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return true;
    if (method instanceof GoMethodSpec) return false;
    final List<PsiReference> usages = new SmartList<>();
    // The use scope is read inside a read action because the runnable runs under the progress
    // manager rather than in the caller's context.
    Runnable runnable = () -> GoReferencesSearch
      .search(method, ReadAction.compute(method::getUseScope))
      .forEach(reference -> {
        usages.add(reference);
        // Returning false stops the search as soon as a second usage is found.
        return usages.size() < 2; // find no more than two usages
      });
    boolean success = ProgressManager.getInstance().runProcessWithProgressSynchronously(
      runnable, GoBundle.message("go.fix.searching.for.usages.progress.title"), true, project);
    return success && usages.size() < 2;
  }

  protected @Nullable List<GoParameterInfo> buildParameters(@NotNull List<TypeOwnerHolder> expressions,
                                                            @NotNull List<GoParameterInfo> parameters,
                                                            @NotNull HtmlBuilder preview,
                                                            @NotNull Set<String> existingNames) {
    // Convenience overload for callers that need only the result and the preview, not the lists of
    // added, removed or changed parameters.
    return buildParameters(expressions, parameters, preview, new SmartList<>(), new SmartList<>(), new SmartList<>(), existingNames);
  }

  protected @Nullable List<GoParameterInfo> buildParameters(@NotNull List<TypeOwnerHolder> expressions,
                                                            @NotNull List<GoParameterInfo> parameters,
                                                            @NotNull HtmlBuilder preview,
                                                            @NotNull List<GoParameterInfo> newParameters,
                                                            @NotNull List<GoParameterInfo> removedParameters,
                                                            @NotNull List<GoParameterInfo> changeParameters,
                                                            @NotNull Set<String> existingNames) {
    List<GoParameterInfo> result = new SmartList<>();
    // If any expression is variadic (such as `xs...`), a variadic parameter then matches only a
    // variadic expression, and `isAssignable` enforces that.
    boolean strictVariadic = variadicParameterAcceptsOnlyVariadicExpression(expressions);

    // Fewer expressions than parameters: each expression is matched greedily to the next parameter
    // that accepts it, and every skipped parameter is removed. For example, parameters (int,
    // string, bool) with arguments ("a", true) give the preview ~~int~~, string, bool and the
    // result (string, bool).
    if (expressions.size() < parameters.size()) {
      int ei = 0;
      int pi;

      for (pi = 0; ei < expressions.size() && pi < parameters.size(); pi++) {
        TypeOwnerHolder expression = expressions.get(ei);
        if (!preview.isEmpty()) preview.append(", ");

        GoParameterInfo parameter = parameters.get(pi);
        GoType parameterType = parameter.getType();

        if (parameterType == null) return null;

        if (isAssignable(parameterType, parameter, expression, strictVariadic)) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
          ei++;
        }
        else {
          removedParameters.add(parameter);
          preview.append(getTypeText(parameter).strikethrough());
        }
      }

      // Some expression found no parameter that accepts it, so removing parameters alone cannot
      // fit the call.
      if (result.size() != expressions.size()) return null;

      // Parameters left over after every expression was matched are also removed.
      for (int i = pi; i < parameters.size(); i++) {
        if (!preview.isEmpty()) preview.append(", ");
        GoParameterInfo parameter = parameters.get(i);
        removedParameters.add(parameter);
        preview.append(getTypeText(parameter).strikethrough());
      }

      if (removedParameters.isEmpty()) return null;
    }
    else if (expressions.size() > parameters.size()) {
      // Go lists either name every parameter or none, so new parameters get suggested names only
      // when the existing ones are named.
      boolean namedParameters = StreamEx.of(parameters).map(GoParameterInfo::getName).anyMatch(StringUtil::isNotEmpty);
      GoParameterInfo lastParameter = ContainerUtil.getLastItem(parameters);
      GoParameterInfo variadicParameter = lastParameter != null && lastParameter.isVariadic() ? lastParameter : null;
      GoType variadicType = ObjectUtils.doIfNotNull(variadicParameter, GoParameterInfo::getType);

      int ei = 0;
      int pi = 0;
      // Each pass of the loop advances `ei`, `pi` or both, so `fuse` can only trip the assert if
      // that stops holding.
      int fuse = 0;

      while (ei < expressions.size() || pi < parameters.size()) {
        if (!preview.isEmpty()) preview.append(", ");
        TypeOwnerHolder expression = ContainerUtil.getOrElse(expressions, ei, null);
        GoParameterInfo parameter = ContainerUtil.getOrElse(parameters, pi, null);
        GoType parameterType = ObjectUtils.doIfNotNull(parameter, GoParameterInfo::getType);

        if (parameter != null && parameterType == null) return null;
        // Once the expressions run out (`expression == null`), the remaining parameters are kept
        // unchanged.
        if (parameterType != null && (expression == null || isAssignable(parameterType, parameter, expression, strictVariadic))) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
          pi++;
          ei++;
        }
        else if (variadicType != null && !strictVariadic && pi >= parameters.size() &&
                 (expression == null || isAssignable(variadicType, variadicParameter, expression, false))) {
          pi++;
          ei++;
        }
        else if (expression != null) {
          // Past a non-strict variadic parameter, an argument it cannot absorb has no position
          // left where a new parameter could go.
          if (variadicType != null && !strictVariadic && pi >= parameters.size()) return null; // can't map any parameter to expression

          GoTypeOwner expressionDefinition = expression.getTypeOwner();
          GoType expressionType = expressionDefinition.getGoType(null);
          // A void, unknown or doc-only "any" type cannot be written as a parameter type, so the
          // fix is not offered.
          if (expressionType == null || expressionType instanceof GoLightType.LightVoidType ||
              GoTypeUtil.isDocOnlyAnyType(expressionType, null)) return null;

          String name = namedParameters ? suggestName(expression, existingNames) : "";
          boolean variadic = expression.isVariadic();
          GoParameterInfo newParameter = new GoParameterInfo(-1, name, expressionType, variadic);
          result.add(newParameter);
          newParameters.add(newParameter);
          preview.append(getTypeText(newParameter).bold());

          ei++;
        }
        assert fuse <= expressions.size() + parameters.size() : "Potentially infinite loop";
        fuse++;
      }

      // Unless a variadic parameter absorbed extras, every expression must correspond to exactly
      // one entry of the result.
      if ((variadicType == null || strictVariadic) && result.size() != expressions.size()) return null;
      if (newParameters.isEmpty()) return null;
    }
    else {
      for (int i = 0; i < parameters.size(); i++) {
        if (!preview.isEmpty()) preview.append(", ");
        TypeOwnerHolder expression = expressions.get(i);
        GoParameterInfo parameter = parameters.get(i);
        GoType parameterType = parameter.getType();

        if (parameterType == null) return null;
        if (isAssignable(parameterType, parameter, expression, strictVariadic)) {
          result.add(parameter);
          preview.append(getTypeText(parameter));
        }
        else {
          GoTypeOwner expressionDefinition = expression.getTypeOwner();
          GoType expressionType = expressionDefinition.getGoType(null);
          if (expressionType == null || expressionType instanceof GoLightType.LightVoidType ||
              GoTypeUtil.isDocOnlyAnyType(expressionType, null)) return null;

          // In strict mode the new variadic flag follows the expression; otherwise it keeps the
          // parameter's flag.
          boolean variadic = strictVariadic ? expression.isVariadic() : parameter.isVariadic();
          GoParameterInfo changedParameter = new GoParameterInfo(parameter, expressionType, variadic, null);
          result.add(changedParameter);
          changeParameters.add(changedParameter);
          preview.append(getTypeText(parameter).strikethrough()).append(" ").append(getTypeText(changedParameter).bold());
        }
      }
      // Every pair already matched, so there is nothing to change and the fix is not offered.
      if (changeParameters.isEmpty()) return null;
    }

    return result;
  }

  /**
   * Renders the type as it would be written in the file of the start element, with a "..." prefix
   * for variadic parameters. It falls back to the stored type text when there is no element, no
   * type or no Go file.
   */
  protected @NotNull HtmlChunk getTypeText(@NotNull GoParameterInfo parameter) {
    PsiElement element = getStartElement();
    GoType type = parameter.getType();
    if (element == null || type == null) return HtmlChunk.text(parameter.getTypeText());

    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null) return HtmlChunk.text(parameter.getTypeText());

    HtmlChunk chunk = HtmlChunk.text((parameter.isVariadic() ? "..." : "") + GoRefactoringUtil.getTypeTextWithImports(file, type).typeText);
    return chunk;
  }

  /**
   * Checks, in order: a variadic argument never fits a non-variadic parameter; in strict mode a
   * variadic parameter rejects non-variadic arguments; then type identity or assignability
   * depending on `myCheckIdentical`; finally a nil argument fits any type that may be compared to
   * nil.
   */
  private boolean isAssignable(@NotNull GoType leftType,
                               @NotNull GoParameterInfo parameter,
                               @NotNull TypeOwnerHolder expression,
                               boolean variadicParameterAcceptsOnlyVariadicExpression) {
    if (expression.isVariadic() && !parameter.isVariadic()) return false;
    if (variadicParameterAcceptsOnlyVariadicExpression && parameter.isVariadic() && !expression.isVariadic()) return false;

    GoType rightType = expression.getTypeOwner().getGoType(null);
    if (myCheckIdentical) {
      if (GoTypeUtil.identical(leftType, rightType, expression.getTypeOwner())) return true;
    }
    else {
      if (GoTypeUtil.isAssignable(leftType, null, rightType, expression.getTypeOwner(), true)) return true;
    }
    if (GoExpressionUtil.isNil(expression.getTypeOwner()) &&
        GoTypeUtil.isAllowedComparingToNil(leftType, expression.getTypeOwner())) return true;
    return false;
  }

  /**
   * Subclasses may override this to change when variadic matching is strict.
   */
  protected boolean variadicParameterAcceptsOnlyVariadicExpression(@NotNull List<TypeOwnerHolder> expressions) {
    return ContainerUtil.or(expressions, TypeOwnerHolder::isVariadic);
  }

  /**
   * Takes the first suggested name not already in `existingNames`, skipping names derived from
   * function parameter names. Returns an empty string when nothing is suggested.
   */
  private static @NotNull String suggestName(@NotNull TypeOwnerHolder expression, @NotNull Set<String> existingNames) {
    GoNameSuggestionProvider.Settings settings = new GoNameSuggestionProvider.Settings(existingNames);
    settings.options.add(GoNameSuggestionProvider.Option.DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME);
    Set<String> names = GoNameSuggestionProvider.getSuggestedNames(expression.getTypeOwner(), null, settings);
    String name = ContainerUtil.getFirstItem(names, "");
    settings.excludedNames.add(name);
    return name;
  }

  /**
   * Turns a parameter list into holders: each named definition becomes one holder, so `(a, b int)`
   * yields two. A declaration without names gets a fake type owner of its declared type.
   */
  protected static @NotNull List<TypeOwnerHolder> getExpressionsFromParameters(@NotNull GoParameters parameters) {
    List<TypeOwnerHolder> expressions = new SmartList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      List<GoParamDefinition> definitions = declaration.getParamDefinitionList();
      if (definitions.isEmpty()) {
        // An unnamed declaration is expected to carry a type; `requireNonNull` throws otherwise.
        GoType type = Objects.requireNonNull(declaration.getType());
        GoTypeOwner typeOwner = new GoFakeTypeOwner(declaration.getManager(), type, declaration.getContainingFile());
        expressions.add(new TypeOwnerHolder(typeOwner, declaration.isVariadic()));
      }
      else for (GoParamDefinition definition : definitions) {
        expressions.add(new TypeOwnerHolder(definition, definition.isVariadic()));
      }
    }
    return expressions;
  }

  /**
   * A missing result gives no expressions, a bare result type such as `int` gives one holder, and
   * a parenthesized result list is expanded per parameter.
   */
  protected static @NotNull List<TypeOwnerHolder> getExpressionsFromResultParameters(@Nullable GoResult result) {
    if (result == null) return Collections.emptyList();

    GoType type = result.getType();
    if (type != null) {
      GoTypeOwner typeOwner = new GoFakeTypeOwner(result.getManager(), type, result.getContainingFile());
      return Collections.singletonList(new TypeOwnerHolder(typeOwner));
    }

    return getExpressionsFromParameters(Objects.requireNonNull(result.getParameters()));
  }
  
  @Override
  public @NotNull String getText() {
    return myText.wrapWith("html").toString();
  }

  /**
   * Pairs a type owner with a variadic flag, so call arguments and declared parameters can be
   * compared in the same way.
   */
  protected static class TypeOwnerHolder {
    private final GoTypeOwner myTypeOwner;
    private final boolean myVariadic;

    protected TypeOwnerHolder(@NotNull GoTypeOwner typeOwner) {
      this(typeOwner, false);
    }

    protected TypeOwnerHolder(@NotNull GoTypeOwner typeOwner, boolean variadic) {
      this.myTypeOwner = typeOwner;
      this.myVariadic = variadic;
    }

    protected @NotNull GoTypeOwner getTypeOwner() {
      return myTypeOwner;
    }

    protected boolean isVariadic() {
      return myVariadic;
    }
  }
}
