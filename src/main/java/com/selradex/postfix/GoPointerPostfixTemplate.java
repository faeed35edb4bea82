/*
 * Postfix template that prefixes an expression with & to take its address. It is offered only on
 * Go expressions for which GoExpressionUtil.canTakeAddressOf returns true, and every constructor
 * builds that same selector.
 */
package com.selradex.postfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoExpressionUtil;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPointerPostfixTemplate extends StringBasedPostfixTemplate {
  public GoPointerPostfixTemplate() {
    super("pointer", "&expr", GoPostfixTemplateProvider.findAllExpressions(
      element -> element instanceof GoExpression && GoExpressionUtil.canTakeAddressOf((GoExpression)element)), null);
  }

  /**
   * Alias constructors keep the same address-of selector, and the two-argument form also passes a
   * separate key.
   */
  public GoPointerPostfixTemplate(@NotNull String alias) {
    super(alias, "&expr", GoPostfixTemplateProvider.findAllExpressions(
      element -> element instanceof GoExpression && GoExpressionUtil.canTakeAddressOf((GoExpression)element)), null);
  }

  public GoPointerPostfixTemplate(@NotNull String alias, @NotNull String key) {
    super(alias, key, "&expr", GoPostfixTemplateProvider.findAllExpressions(
      element -> element instanceof GoExpression && GoExpressionUtil.canTakeAddressOf((GoExpression)element)), null);
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    // Puts & before the captured expression and the caret after it, so x.pointer yields &x with
    // the caret at its end.
    return "&$expr$$END$";
  }

  @Override
  protected PsiElement getElementToRemove(PsiElement expr) {
    // The whole matched expression is removed and replaced by the template result.
    return expr;
  }
}
