/*
 * Postfix template that wraps an expression in parentheses, offered on the expressions selected by
 * GoPostfixTemplateProvider.findAllExpressions().
 */
package com.selradex.postfix;

import com.intellij.codeInsight.template.postfix.templates.ParenthesizedPostfixTemplate;

public class GoParPostfixTemplate extends ParenthesizedPostfixTemplate {

  public GoParPostfixTemplate() {
    super(GoPostfixTemplateProvider.POSTFIX_PSI_INFO, GoPostfixTemplateProvider.findAllExpressions());
  }
}
