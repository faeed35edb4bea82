/*
 * Postfix template parseInt that declares a value and an error from strconv.ParseInt on a string
 * expression, parsed in base 10 into 64 bits.
 */
package com.selradex.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;

import org.jetbrains.annotations.NotNull;

public class GoParseIntPostfixTemplate extends GoParseNumberPostfixTemplate {
  public GoParseIntPostfixTemplate(@NotNull PostfixTemplateProvider provider) {
    super("parseInt", "$VALUE$, $ERR$ := $LOCAL_FUNCTION_NAME$($EXPR$, 10, 64)$END$", "ParseInt", provider);
  }
}
