/*
 * Expands the forr key on an expression that range can iterate into a for-range loop over keys and
 * values. The constructor picks the expression with the provider's topmost selector, filtered by
 * GoNilConditions.isIterable. setVariables registers KEY and VALUE, and getTemplateString then
 * refers to both along with $expr$.
 */
package com.selradex.postfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ranges over the keys and values: `xs.forr` becomes `for k, v := range xs {}`.
 */
public class GoForWithKeyPostfixTemplate extends StringBasedPostfixTemplate {
  public GoForWithKeyPostfixTemplate() {
    super("forr", "for k, v := range expr {}", GoPostfixTemplateProvider.selectorTopmost(GoNilConditions::isIterable), null);
  }

  @Override
  public void setVariables(@NotNull com.intellij.codeInsight.template.Template template, @NotNull PsiElement element) {
    // The last argument is true, so the template stops at k and then at v, and the user can rename
    // each in turn.
    template.addVariable("KEY", new com.intellij.codeInsight.template.impl.ConstantNode("k"), true);
    template.addVariable("VALUE", new com.intellij.codeInsight.template.impl.ConstantNode("v"), true);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    return "for $KEY$, $VALUE$ := range $expr$ {\n$END$\n}";
  }
}
