/*
 * Offers a "return" postfix template that wraps the selected expression in a return statement. The
 * selector picks the topmost enclosing expression that has a non-void result.
 */
package com.selradex.postfix;

import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReturnPostfixTemplate extends StringBasedPostfixTemplate {
  public GoReturnPostfixTemplate() {
    super("return", "return expr",
          GoPostfixTemplateProvider.selectorTopmost(new GoPostfixTemplateExpressionCondition.GoNonVoidExpression()), null);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    // $expr$ is replaced by the selected expression text, and the caret lands after it.
    return "return $expr$$END$";
  }
}
