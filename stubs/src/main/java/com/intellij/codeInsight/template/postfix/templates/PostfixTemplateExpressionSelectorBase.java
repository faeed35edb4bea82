// Stand-in for the host: an expression selector that filters the expressions a language finds.
// Choosing among several expressions needs a popup, so without a screen the first one is taken.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PostfixTemplateExpressionSelectorBase implements PostfixTemplateExpressionSelector {
  protected final @NotNull Condition<? super PsiElement> myAdditionalCondition;

  public PostfixTemplateExpressionSelectorBase(@Nullable Condition<? super PsiElement> condition) {
    myAdditionalCondition = condition != null ? condition : e -> true;
  }

  protected abstract List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context, @NotNull Document document, int offset);

  @Override
  public boolean hasExpression(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset) {
    return !getExpressions(context, copyDocument, newOffset).isEmpty();
  }

  @Override
  public @NotNull List<PsiElement> getExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element : getNonFilteredExpressions(context, document, offset)) {
      if (element.isValid() && myAdditionalCondition.value(element)) result.add(element);
    }
    return result;
  }

  @Override
  public void expandTemplate(@NotNull PsiElement context, @NotNull Editor editor, @NotNull Consumer<? super PsiElement> callback) {
    List<PsiElement> expressions = getExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
    // When no expression is found, this stub does nothing, whereas the real selector shows an
    // error hint in the editor.
    if (!expressions.isEmpty()) callback.consume(expressions.get(0));
  }
}
