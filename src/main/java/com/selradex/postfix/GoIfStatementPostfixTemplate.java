/*
 * Turns a boolean expression into an if statement. The constructor keeps the topmost selected
 * expression only when GoTypeUtil reports its type as boolean, and getTemplateString supplies the
 * text around $expr$.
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
 * Makes an if of a boolean expression: `ok.if` becomes `if ok {}`.
 */
public class GoIfStatementPostfixTemplate extends StringBasedPostfixTemplate {
  public GoIfStatementPostfixTemplate() {
    super("if", "if expr {}", GoPostfixTemplateProvider.selectorTopmost(
      e -> e instanceof GoExpression && GoTypeUtil.isBoolean(((GoExpression)e).getGoType(null), e)), null);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    // $END$ sits on its own line, which puts the caret inside the new block.
    return "if $expr$ {\n$END$\n}";
  }
}
