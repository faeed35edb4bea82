/*
 * Offers the platform's else postfix template on a boolean Go expression, picking the topmost
 * matching one, and wraps it through the Go if-expression surrounder.
 */
package com.selradex.postfix;

import com.selradex.editor.surround.GoWithIfExpressionSurrounder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInsight.template.postfix.templates.ElseExpressionPostfixTemplateBase;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoElseStatementPostfixTemplate extends ElseExpressionPostfixTemplateBase {
  public GoElseStatementPostfixTemplate() {
    super(GoPostfixTemplateProvider.POSTFIX_PSI_INFO, GoPostfixTemplateProvider.selectorTopmost(
      (PsiElement e) -> e instanceof GoExpression && GoTypeUtil.isBoolean(((GoExpression)e).getGoType(null), e)));
  }

  @NotNull
  @Override
  protected Surrounder getSurrounder() {
    return new GoWithIfExpressionSurrounder();
  }
}
