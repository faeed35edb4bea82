/*
 * Postfix template parseFloat that turns a string expression into a short declaration of a value
 * and an error from strconv.ParseFloat at 64-bit size.
 */
package com.selradex.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;

import org.jetbrains.annotations.NotNull;

public class GoParseFloatPostfixTemplate extends GoParseNumberPostfixTemplate {
  public GoParseFloatPostfixTemplate(@NotNull PostfixTemplateProvider provider) {
    super("parseFloat", "$VALUE$, $ERR$ := $LOCAL_FUNCTION_NAME$($EXPR$, 64)$END$", "ParseFloat", provider);
  }
}
