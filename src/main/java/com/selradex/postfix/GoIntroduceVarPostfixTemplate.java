package com.selradex.postfix;

import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares a variable for the value: `f().var` becomes `v := f()`.
 */
public class GoIntroduceVarPostfixTemplate extends StringBasedPostfixTemplate {
  public GoIntroduceVarPostfixTemplate() {
    super("var", "name := expr", GoPostfixTemplateProvider.selectorTopmost(new GoPostfixTemplateExpressionCondition.GoNonVoidExpression()), null);
  }

  @Override
  public void setVariables(@NotNull com.intellij.codeInsight.template.Template template, @NotNull PsiElement element) {
    template.addVariable("NAME", new com.intellij.codeInsight.template.impl.MacroCallNode(new com.selradex.editor.template.GoSuggestVariableNameMacro()),
                         new com.intellij.codeInsight.template.impl.ConstantNode("v"), true);
  }

  @Override
  public @Nullable String getTemplateString(@NotNull PsiElement element) {
    return "$NAME$ := $expr$$END$";
  }
}
