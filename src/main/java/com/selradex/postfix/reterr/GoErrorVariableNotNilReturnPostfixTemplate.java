/*
 * Offers a postfix template for an expression that is already an error value, wrapping it in an if
 * that returns when it is not nil. Unlike the expression variant, there is no init clause. The
 * expression itself is fed to the default-return-values macro to build the returned values.
 */
package com.selradex.postfix.reterr;

import com.selradex.editor.template.GoDefaultReturnValuesMacro;
import com.selradex.postfix.GoEditablePostfixTemplate;
import com.selradex.postfix.GoPostfixTemplateExpressionCondition;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.psi.PsiElement;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class GoErrorVariableNotNilReturnPostfixTemplate extends GoEditablePostfixTemplate {
  public GoErrorVariableNotNilReturnPostfixTemplate(@NotNull String name, @NotNull PostfixTemplateProvider provider) {
    super(name, name, "if $EXPR$ != nil {\nreturn $VALUES$$END$\n}", "if err != nil { return err }", 
          Collections.singleton(new GoPostfixTemplateExpressionCondition.GoErrorExpression(true)), false, provider, true);
  }

  @Override
  protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
    // The parent's variables are registered first so that the EXPR variable referenced below
    // already exists.
    super.addTemplateVariables(element, template);
    MacroCallNode values = new MacroCallNode(new GoDefaultReturnValuesMacro());
    // The error expression itself is the macro's input, since no separate ERR variable exists in
    // this template.
    values.addParameter(new VariableNode("EXPR", null));
    template.addVariable("VALUES", values, false);
  }
}
