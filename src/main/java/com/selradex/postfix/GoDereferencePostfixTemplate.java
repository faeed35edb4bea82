/*
 * Wraps a pointer-typed expression in a dereference. The selector keeps enclosing expressions
 * whose Go type is a pointer, and the template string puts an asterisk in front of the chosen
 * expression.
 */
package com.selradex.postfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoExpressionUtil;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDereferencePostfixTemplate extends StringBasedPostfixTemplate {
  public GoDereferencePostfixTemplate(@NotNull String alias) {
    // Elements that are not Go expressions become null through tryCast before the pointer check.
    super(alias, "*expr", GoPostfixTemplateProvider.findAllExpressions(e -> GoExpressionUtil
      .isPointer(ObjectUtils.tryCast(e, GoExpression.class))), null);
  }

  public GoDereferencePostfixTemplate(@NotNull String alias, @NotNull String key) {
    super(alias, key, "*expr", GoPostfixTemplateProvider.findAllExpressions(e -> GoExpressionUtil
      .isPointer(ObjectUtils.tryCast(e, GoExpression.class))), null);
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    // $expr$ becomes the selected expression's text and $END$ leaves the caret after it, so p
    // becomes *p.
    return "*$expr$$END$";
  }

  /**
   * The selected expression itself is removed, so the template text takes its place.
   */
  @Override
  protected PsiElement getElementToRemove(PsiElement expr) {
    return expr;
  }
}
