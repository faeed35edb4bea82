/*
 * Base for postfix templates that call a function of the standard sort package on the expression.
 * The id is "sort." plus the function name, and the visible name is always "sort". The
 * four-argument constructor takes custom text; the three-argument one delegates with a default.
 */
package com.selradex.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class GoEditableSortPostfixTemplate extends GoFunctionCallPostfixTemplate {
  GoEditableSortPostfixTemplate(@NotNull @NonNls String sortFunctionName,
                                @NotNull @NonNls String templateText,
                                @NotNull PostfixTemplateProvider provider,
                                @NotNull GoPostfixTemplateExpressionCondition condition) {
    super(provider,
          new GoFunctionCallTemplateOptions()
            .setTemplateId("sort." + sortFunctionName)
            .setTemplateName("sort")
            .setPackageName("sort")
            .setFunctionName(sortFunctionName)
            .setTemplateText(templateText)
            .setCondition(condition));
  }
  
  GoEditableSortPostfixTemplate(@NotNull String sortFunctionName,
                                @NotNull PostfixTemplateProvider provider, 
                                @NotNull GoPostfixTemplateExpressionCondition condition) {
    // Default text: the expression becomes the only argument of $LOCAL_FUNCTION_NAME$, and $END$
    // puts the caret after the closing parenthesis.
    this(sortFunctionName, "$LOCAL_FUNCTION_NAME$($EXPR$)$END$", provider, condition);
  }
}
