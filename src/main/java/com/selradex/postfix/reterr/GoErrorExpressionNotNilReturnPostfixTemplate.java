/*
 * Offers an error-check postfix template that turns a call into an if statement with an init
 * clause, returning when the error result is not nil. Three variables are chained: DEFS comes from
 * a macro over EXPR, ERR from a macro over DEFS, and VALUES from a macro over ERR. Each depends on
 * one defined before it, so the order of the addVariable calls matters.
 */
package com.selradex.postfix.reterr;

import com.selradex.editor.template.GoDefaultReturnValuesMacro;
import com.selradex.editor.template.GoErrorVariableDefinitionMacro;
import com.selradex.editor.template.GoNonBlankVariableMacro;
import com.selradex.postfix.GoEditablePostfixTemplate;
import com.selradex.postfix.GoPostfixTemplateExpressionCondition;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.psi.PsiElement;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class GoErrorExpressionNotNilReturnPostfixTemplate extends GoEditablePostfixTemplate {
  public GoErrorExpressionNotNilReturnPostfixTemplate(@NotNull String name, @NotNull PostfixTemplateProvider provider) {
    super(name, name, "if $DEFS$ := $EXPR$; $ERR$ != nil {\nreturn $VALUES$$END$\n}", "if err := f(); err != nil { return }", 
          Collections.singleton(new GoPostfixTemplateExpressionCondition.GoExpressionWithErrorResult()), false, provider, true);
  }

  @Override
  protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
    // The parent's variables are registered first so that EXPR exists before DEFS refers to it.
    super.addTemplateVariables(element, template);
    MacroCallNode defs = new MacroCallNode(new GoErrorVariableDefinitionMacro());
    defs.addParameter(new VariableNode("EXPR", null));
    // DEFS is added without a stop, so the caret skips it and its text comes only from the macro.
    template.addVariable("DEFS", defs, false);
    MacroCallNode err = new MacroCallNode(new GoNonBlankVariableMacro());
    err.addParameter(new VariableNode("DEFS", null));
    // ERR reads the DEFS result, so it must be added after DEFS.
    template.addVariable("ERR", err, false);
    addReturnValuesVariable(template);
  }

  /**
   * The template must already define an ERR variable, since VALUES is computed from it.
   */
  public static void addReturnValuesVariable(@NotNull Template template) {
    MacroCallNode values = new MacroCallNode(new GoDefaultReturnValuesMacro());
    values.addParameter(new VariableNode("ERR", null));
    template.addVariable("VALUES", values, false);
  }
}
