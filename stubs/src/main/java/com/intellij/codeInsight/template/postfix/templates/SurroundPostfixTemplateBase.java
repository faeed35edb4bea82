// Stand-in for the host: a postfix template that surrounds the expression with a construct (by a surrounder).
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SurroundPostfixTemplateBase extends PostfixTemplateWithExpressionSelector {
  protected final @NotNull PostfixTemplatePsiInfo myPsiInfo;

  protected SurroundPostfixTemplateBase(@NotNull String name, @NotNull String descr, @NotNull PostfixTemplatePsiInfo psiInfo,
                                        @NotNull PostfixTemplateExpressionSelector selector) {
    super(null, name, descr, selector, null);
    myPsiInfo = psiInfo;
  }

  protected abstract @NotNull Surrounder getSurrounder();

  /** The expression to surround in place of the chosen one; the chosen one by default. */
  protected @Nullable PsiElement getWrappedExpression(@NotNull PsiElement expression) {
    return expression;
  }

  @Override
  protected final void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    PsiElement wrapped = getWrappedExpression(expression);
    if (wrapped == null) return;
    PsiElement replaced = wrapped == expression ? expression : expression.replace(wrapped);
    TextRange range = getSurrounder().surroundElements(expression.getProject(), editor, new PsiElement[]{replaced});
    if (range != null) editor.getCaretModel().moveToOffset(range.getStartOffset());
  }
}
