/*
 * Offers to rewrite a Go function or method signature so its parameters and results match an
 * expected signature. Subclasses choose the owner to change (getMethod) and an element for the
 * refactoring to skip (getLocationToSkip). isAvailable and invoke repeat the same steps:
 * re-resolve the expected signature, turn its parameters and results into expressions, and merge
 * them with the owner's current lists through buildParameters. isAvailable also renders HTML
 * previews into the fix text. invoke passes the suggestions to GoChangeSignatureBuilder for each
 * target chosen by refactorImplementations.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.changeSignature.GoChangeSignatureBuilder;
import com.selradex.refactor.changeSignature.GoParameterInfo;
import com.selradex.util.GoUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.usageView.UsageViewUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GoChangeSignatureToExpectedQuickFix extends GoChangeSignatureQuickFixBase {
  /**
   * Holds the expected signature through a smart pointer, so it can be re-resolved after edits;
   * once the element is gone, getElement returns null and the fix turns itself off.
   */
  private final SmartPsiElementPointer<GoSignature> myExpectedSignature;

  protected GoChangeSignatureToExpectedQuickFix(@NotNull PsiElement element,
                                                @NotNull GoSignature expectedSignature,
                                                boolean checkIdentical) {
    super(element, checkIdentical);
    myExpectedSignature = SmartPointerManager.getInstance(expectedSignature.getProject()).createSmartPsiElementPointer(expectedSignature);
  }

  /**
   * The owner whose signature is changed; null makes the fix unavailable or a no-op.
   */
  @Nullable
  protected abstract GoNamedSignatureOwner getMethod(@NotNull PsiElement startElement);

  /**
   * Passed to the builder through withLocationToSkip for every target.
   */
  @Nullable
  protected abstract GoCompositeElement getLocationToSkip(@NotNull PsiElement startElement);

  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    GoNamedSignatureOwner method = getMethod(startElement);
    // Owners in files that GoUtil.isInProject rejects are never offered the fix.
    if (method == null || !GoUtil.isInProject(method.getContainingFile())) return false;
    GoSignature signature = method.getSignature();
    if (signature == null) return false;
    GoSignature expectedSignature = myExpectedSignature.getElement();
    if (expectedSignature == null) return false;

    List<TypeOwnerHolder> expressions = getExpressionsFromParameters(expectedSignature.getParameters());
    List<GoParameterInfo> parameters = GoChangeSignatureBuilder.getParameters(signature);
    HtmlBuilder parametersPreview = new HtmlBuilder();
    // The same name set goes into both buildParameters calls, for parameters and for results.
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    List<GoParameterInfo> suggestedParameters = buildParameters(expressions, parameters, parametersPreview, existingNames);

    List<TypeOwnerHolder> resultExpressions = getExpressionsFromResultParameters(expectedSignature.getResult());
    List<GoParameterInfo> resultParameters = GoChangeSignatureBuilder.getResultParameters(signature);
    HtmlBuilder resultParametersPreview = new HtmlBuilder();
    List<GoParameterInfo> suggestedResultParameters = buildParameters(resultExpressions, resultParameters, resultParametersPreview, existingNames);
    // The fix is offered when at least one of the two suggested lists is non-null.
    if (suggestedParameters == null && suggestedResultParameters == null) return false;

    String methodKind = UsageViewUtil.getType(method);
    String methodName = method.getName();
    // Sets the inherited text field, so the shown text comes from the most recent isAvailable
    // call; invoke does not update it.
    myText = HtmlChunk.raw(GoBundle.message("go.fix.change.signature.from.function.type.text",
                                            methodKind, methodName, parametersPreview, resultParametersPreview));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    GoNamedSignatureOwner method = getMethod(startElement);
    if (method == null) return;
    GoSignature signature = method.getSignature();
    if (signature == null) return;
    GoSignature expectedSignature = myExpectedSignature.getElement();
    if (expectedSignature == null) return;

    List<TypeOwnerHolder> expressions = getExpressionsFromParameters(expectedSignature.getParameters());
    List<GoParameterInfo> parameters = GoChangeSignatureBuilder.getParameters(signature);
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    // Previews are not needed here, so throwaway builders are passed.
    List<GoParameterInfo> suggestedParameters = buildParameters(expressions, parameters, new HtmlBuilder(), existingNames);

    List<TypeOwnerHolder> resultExpressions = getExpressionsFromResultParameters(expectedSignature.getResult());
    List<GoParameterInfo> resultParameters = GoChangeSignatureBuilder.getResultParameters(signature);
    List<GoParameterInfo> suggestedResultParameters = buildParameters(resultExpressions, resultParameters, new HtmlBuilder(), existingNames);
    if (suggestedParameters == null && suggestedResultParameters == null) return;

    // The callback runs for each target, with a flag that says whether implementations should be
    // refactored too.
    refactorImplementations(method, editor, (target, refactorImplementations) -> {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(target)
        .refactorImplementations(refactorImplementations)
        .withLocationToSkip(getLocationToSkip(startElement));
      if (suggestedParameters != null) {
        refactoring.withParameters(suggestedParameters);
      }
      else {
        // With no suggested parameter list, tab index 1 is selected instead.
        refactoring.withActiveTab(1);
      }
      if (suggestedResultParameters != null) {
        refactoring.withResultParameters(suggestedResultParameters);
      }
      doRefactoring(target, project, refactoring);
    });
  }

  @Override
  protected boolean variadicParameterAcceptsOnlyVariadicExpression(@NotNull List<TypeOwnerHolder> expressions) {
    // Answers true for any expression list, overriding the base class's check.
    return true;
  }
}
