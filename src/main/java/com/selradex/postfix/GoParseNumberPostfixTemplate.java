/*
 * Shared base for the strconv number-parsing postfix templates. Subclasses pass a template name,
 * template text and function name. The constructor fixes the package to strconv and restricts the
 * template to string expressions, using the topmost one. After the inherited variables are set up,
 * two editable variables are added for the result name and the error name.
 */
package com.selradex.postfix;

import com.selradex.editor.template.GoSuggestVariableNameMacro;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

abstract class GoParseNumberPostfixTemplate extends GoFunctionCallPostfixTemplate {
  protected GoParseNumberPostfixTemplate(@NotNull String name,
                                         @NotNull String template,
                                         @NotNull String functionName,
                                         @NotNull PostfixTemplateProvider provider) {
    super(provider,
          new GoFunctionCallTemplateOptions()
            .setTemplateName(name)
            .setPackageName("strconv")
            .setFunctionName(functionName)
            .setTemplateText(template)
            .setTopmost(true)
            .setCondition(new GoPostfixTemplateExpressionCondition.GoStringExpression()));
  }

  @Override
  protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
    super.addTemplateVariables(element, template);
    // The last argument makes the caret stop on each name. MacroCallNode supplies the suggested
    // name and ConstantNode the fallback, for example value and err.
    template.addVariable("VALUE", new MacroCallNode(new GoSuggestVariableNameMacro()), new ConstantNode("value"), true);
    template.addVariable("ERR", new MacroCallNode(new GoSuggestVariableNameMacro()), new ConstantNode("err"), true);
  }
}
