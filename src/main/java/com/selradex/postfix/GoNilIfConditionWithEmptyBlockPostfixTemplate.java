/*
 * Rewrites a nilable expression that forms an entire if condition into a comparison with nil.
 * Every expression at the caret is offered, but GoNilConditions.isNilableIfCondition keeps only
 * the condition itself. The if and its block already exist, so only that expression is replaced.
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
 * In the condition of an if: `if x.nil {}` becomes `if x == nil {}`.
 */
public class GoNilIfConditionWithEmptyBlockPostfixTemplate extends StringBasedPostfixTemplate {
  public GoNilIfConditionWithEmptyBlockPostfixTemplate(@Nullable PostfixTemplateProvider provider) {
    super("nil", "if expr == nil {}", GoPostfixTemplateProvider.findAllExpressions(GoNilConditions::isNilableIfCondition), provider);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    // Only the comparison is produced, and the caret ends right after nil, still inside the
    // condition.
    return "$expr$ == nil$END$";
  }
}
