/*
 * Base for postfix templates that pass an error expression to a function of the standard errors
 * package. Subclasses give only a template name and a function name. The id becomes "errors." plus
 * that name, the target must be an error expression, and the call is marked as taking several
 * parameters.
 */
package com.selradex.postfix;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class GoEditableErrorsPostfixTemplate extends GoFunctionCallPostfixTemplate {
  protected GoEditableErrorsPostfixTemplate(@NotNull @NonNls String templateName, 
                                            @NotNull @NonNls String functionName, 
                                            @NotNull PostfixTemplateProvider provider) {
    super(provider,
          new GoFunctionCallTemplateOptions()
            .setTemplateId("errors." + functionName)
            .setTemplateName(templateName)
            .setPackageName("errors")
            .setFunctionName(functionName)
            .setHasSeveralParameters(true)
            .setCondition(new GoPostfixTemplateExpressionCondition.GoErrorExpression()));
  }
}
