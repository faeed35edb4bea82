/*
 * Drives signature fixes that start from a usage. A subclass supplies the location type (a return
 * statement, for example), the declaration it targets, which parameter list of the signature to
 * compare and how to apply the result. isAvailable and invoke repeat the same lookups: location,
 * method, signature, expressions, parameters and the names in scope. Both feed these to
 * buildParameters. isAvailable also collects added, removed and changed entries to word the
 * intention text in myText, while invoke runs the refactoring.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.impl.GoPsiUtil;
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
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GoChangeSignatureFromUsageQuickFix<T extends GoCompositeElement> extends GoChangeSignatureQuickFixBase {
  protected GoChangeSignatureFromUsageQuickFix(@NotNull T element) {
    super(element);
  }

  @Nullable
  protected abstract T getLocation(@NotNull PsiElement element);

  @Nullable
  protected abstract GoNamedSignatureOwner getMethod(@NotNull T location);

  @NotNull
  protected abstract List<GoParameterInfo> getParameters(@NotNull GoSignature signature);

  @NotNull
  protected abstract List<TypeOwnerHolder> getExpressions(@NotNull T location);

  @NotNull
  @Nls
  protected abstract String getParameterKind(int count);

  protected abstract void updateRefactoring(@NotNull GoChangeSignatureBuilder refactoring, @NotNull List<GoParameterInfo> result);

  /**
   * Each early false keeps the fix hidden: no location, no method, a method in a file
   * GoUtil.isInProject rejects, no signature, or a null result from buildParameters.
   */
  @Override
  public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement element, @NotNull PsiElement __) {
    T location = getLocation(element);
    if (location == null) return false;

    GoNamedSignatureOwner method = getMethod(location);
    if (method == null || !GoUtil.isInProject(method.getContainingFile())) return false;

    GoSignature signature = method.getSignature();
    if (signature == null) return false;

    List<TypeOwnerHolder> expressions = getExpressions(location);
    List<GoParameterInfo> parameters = getParameters(signature);
    HtmlBuilder preview = new HtmlBuilder();
    List<GoParameterInfo> newParameters = new SmartList<>();
    List<GoParameterInfo> removedParameters = new SmartList<>();
    List<GoParameterInfo> changeParameters = new SmartList<>();
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    List<GoParameterInfo> result = buildParameters(expressions, parameters, preview, newParameters, removedParameters, changeParameters,
                                                   existingNames);
    if (result == null) return false;

    String methodKind = UsageViewUtil.getType(method);
    String methodName = method.getName();
    // The message is picked in a fixed order: exactly one added parameter, then exactly one
    // removed, then exactly one changed. Anything else falls back to the mixed message.
    // getOnlyItem gives null unless its list has exactly one element.
    GoParameterInfo newParameter = ContainerUtil.getOnlyItem(newParameters);
    if (newParameter != null) {
      HtmlChunk newParameterTypeText = getTypeText(newParameter);
      // The ordinal is 1-based within the new list. A new parameter at index 2 of result reads as
      // the third.
      int ordinal = result.indexOf(newParameter) + 1;
      myText = HtmlChunk.raw(GoBundle.message("go.fix.change.signature.from.usage.add", newParameterTypeText, ordinal,
                                              getParameterKind(1), methodKind, methodName));
      return true;
    }

    GoParameterInfo removedParameter = ContainerUtil.getOnlyItem(removedParameters);
    if (removedParameter != null) {
      // A removed parameter has no place in result, so its ordinal comes from the old index. Old
      // index 0 gives ordinal 1.
      int ordinal = removedParameter.getOldIndex() + 1;
      myText = HtmlChunk.raw(GoBundle.message("go.fix.change.signature.from.usage.remove", ordinal, getParameterKind(1),
                                              methodKind, methodName));
      return true;
    }

    GoParameterInfo changedParameter = ContainerUtil.getOnlyItem(changeParameters);
    if (changedParameter != null) {
      int oldIndex = changedParameter.getOldIndex();
      // This guards parameters.get below. An out-of-range old index, such as -1, hides the fix
      // instead of throwing.
      if (oldIndex < 0 || oldIndex >= parameters.size()) return false;

      // The old type comes from the current signature, and the new type comes from the changed
      // entry.
      HtmlChunk oldTypeText = getTypeText(parameters.get(oldIndex));
      HtmlChunk newTypeText = getTypeText(changedParameter);
      int ordinal = result.indexOf(changedParameter) + 1;
      myText = HtmlChunk.raw(GoBundle.message("go.fix.change.signature.from.usage.change", ordinal, getParameterKind(1),
                                              methodKind, methodName, oldTypeText, newTypeText));
      return true;
    }

    // Several edits, or more than one of a kind, use the plural parameter kind (count 2) and embed
    // the HTML preview that buildParameters filled.
    myText = HtmlChunk.raw(GoBundle.message("go.fix.change.signature.from.usage.mix", getParameterKind(2), methodKind, methodName, preview));
    return true;
  }

  /**
   * Everything is recomputed from the element instead of reused from isAvailable. Unlike
   * isAvailable, this path does not repeat the in-project check and uses the overload of
   * buildParameters without the categorised lists.
   */
  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement element,
                     @NotNull PsiElement __) {
    T location = getLocation(element);
    if (location == null) return;
    GoNamedSignatureOwner method = getMethod(location);
    if (method == null) return;
    GoSignature signature = method.getSignature();
    if (signature == null) return;
    List<TypeOwnerHolder> expressions = getExpressions(location);
    List<GoParameterInfo> parameters = getParameters(signature);
    HtmlBuilder preview = new HtmlBuilder();
    Set<String> existingNames = GoNameSuggestionProvider.getNamesInContext(signature);
    List<GoParameterInfo> result = buildParameters(expressions, parameters, preview, existingNames);
    if (result == null) return;

    // The callback receives the declaration to change and the implementations flag. Each builder
    // marks the originating location as skipped before the subclass applies the new parameter
    // list.
    refactorImplementations(method, editor, (target, refactorImplementations) -> {
      GoChangeSignatureBuilder refactoring = GoChangeSignatureBuilder.create(target)
        .refactorImplementations(refactorImplementations)
        .withLocationToSkip(location);
      updateRefactoring(refactoring, result);
      doRefactoring(target, project, refactoring);
    });
  }

  @Nullable
  protected static GoNamedSignatureOwner getTopLevelMethod(@NotNull PsiElement element) {
    // The search excludes the element itself and stops at a function literal. A location inside a
    // closure therefore finds no method, rather than the function that encloses the closure.
    GoNamedSignatureOwner method = PsiTreeUtil.getParentOfType(element, GoNamedSignatureOwner.class, true, GoFunctionLit.class);
    // Only top-level declarations are returned, and any other match becomes null.
    return GoPsiUtil.isTopLevelDeclaration(method) ? method : null;
  }
}
