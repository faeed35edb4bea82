// Stand-in for the host: the ".par" postfix template, which puts the expression in parentheses.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ParenthesizedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  private final PostfixTemplatePsiInfo myPsiInfo;

  public ParenthesizedPostfixTemplate(@NotNull PostfixTemplatePsiInfo psiInfo, @NotNull PostfixTemplateExpressionSelector selector) {
    super(null, "par", "(expr)", selector, null);
    myPsiInfo = psiInfo;
  }

  @Override
  protected void expandForChooseExpression(@NotNull PsiElement expression, @NotNull Editor editor) {
    PsiElement replaced = expression.replace(myPsiInfo.createExpression(expression, "(", ")"));
    editor.getCaretModel().moveToOffset(replaced.getTextRange().getEndOffset());
  }
}
