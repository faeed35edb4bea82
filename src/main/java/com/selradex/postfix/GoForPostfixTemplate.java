/*
 * Turns a selected expression into a range loop over its values, offered only for expressions that
 * the selector built from GoNilConditions::isIterable accepts; the template string fixes the loop
 * shape and setVariables names its value variable.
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
 * Ranges over the values of a slice, array, map, string or channel: `xs.for` becomes `for _, v := range xs {}`.
 */
public class GoForPostfixTemplate extends StringBasedPostfixTemplate {
  public GoForPostfixTemplate() {
    super("for", "for _, v := range expr {}", GoPostfixTemplateProvider.selectorTopmost(GoNilConditions::isIterable), null);
  }

  @Override
  public void setVariables(@NotNull com.intellij.codeInsight.template.Template template, @NotNull PsiElement element) {
    // The value name starts as "v", and the true flag stops the caret there so it can be renamed.
    template.addVariable("VALUE", new com.intellij.codeInsight.template.impl.ConstantNode("v"), true);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    // $END$ leaves the caret inside the empty loop body.
    return "for _, $VALUE$ := range $expr$ {\n$END$\n}";
  }
}
