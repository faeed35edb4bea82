/*
 * Produces a new if statement whose body runs when a nilable expression is not nil. The topmost
 * selected expression must satisfy GoNilConditions.isNilable, the key comes from the caller, and
 * the caret lands in the empty body.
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
 * Checks a value that may be nil: `x.nn` becomes `if x != nil {}`.
 */
public class GoNotNilStatementPostfixTemplate extends StringBasedPostfixTemplate {
  public GoNotNilStatementPostfixTemplate(@NotNull String key) {
    super(key, "if expr != nil {}", GoPostfixTemplateProvider.selectorTopmost(GoNilConditions::isNilable), null);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    return "if $expr$ != nil {\n$END$\n}";
  }
}
