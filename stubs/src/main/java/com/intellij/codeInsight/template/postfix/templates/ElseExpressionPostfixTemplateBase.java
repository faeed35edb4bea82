// Stand-in for the host: the ".else" postfix template: an if on the negated condition.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class ElseExpressionPostfixTemplateBase extends SurroundPostfixTemplateBase {
  protected ElseExpressionPostfixTemplateBase(@NotNull PostfixTemplatePsiInfo psiInfo, @NotNull PostfixTemplateExpressionSelector selector) {
    super("else", "if (!expr)", psiInfo, selector);
  }

  @Override
  protected @NotNull PsiElement getWrappedExpression(@NotNull PsiElement expression) {
    return myPsiInfo.getNegatedExpression(expression);
  }
}
