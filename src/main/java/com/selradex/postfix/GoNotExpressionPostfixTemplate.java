/*
 * Negates a boolean expression by editing the PSI tree directly rather than through a text
 * template. Every enclosing boolean expression is offered, and once one is picked,
 * expandForChooseExpression swaps it for the negated form that POSTFIX_PSI_INFO builds.
 */
package com.selradex.postfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateWithExpressionSelector;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Negates a boolean expression: {@code ok.not} becomes {@code !ok}, {@code a == b.not} becomes
 * {@code a != b}.
 */
public class GoNotExpressionPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  public GoNotExpressionPostfixTemplate() {
    // The default key is not; the second constructor registers the same behavior under another
    // key.
    this("not");
  }

  public GoNotExpressionPostfixTemplate(@NotNull String key) {
    super(null, key, "!expr", GoPostfixTemplateProvider.findAllExpressions(
      e -> e instanceof GoExpression && GoTypeUtil.isBoolean(((GoExpression)e).getGoType(null), e)), null);
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    // replace returns the element now in the tree, so the caret offset is taken from it rather
    // than from the detached original.
    PsiElement negated = expression.replace(GoPostfixTemplateProvider.POSTFIX_PSI_INFO.getNegatedExpression(expression));
    editor.getCaretModel().moveToOffset(negated.getTextRange().getEndOffset());
  }
}
