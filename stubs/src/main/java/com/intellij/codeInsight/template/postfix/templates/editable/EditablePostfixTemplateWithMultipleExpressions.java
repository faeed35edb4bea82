// Stand-in for the host: an editable postfix template that applies to expressions meeting any of its conditions.
package com.intellij.codeInsight.template.postfix.templates.editable;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class EditablePostfixTemplateWithMultipleExpressions<ConditionType extends PostfixTemplateExpressionCondition>
  extends EditablePostfixTemplate {
  protected final @NotNull Set<? extends ConditionType> myExpressionConditions;
  protected final boolean myUseTopmostExpression;

  protected EditablePostfixTemplateWithMultipleExpressions(@NotNull String templateId, @NotNull String templateName,
                                                           @NotNull TemplateImpl liveTemplate, @NotNull String example,
                                                           @NotNull Set<? extends ConditionType> expressionConditions,
                                                           boolean useTopmostExpression, @NotNull PostfixTemplateProvider provider) {
    super(templateId, templateName, liveTemplate, example, provider);
    myExpressionConditions = new LinkedHashSet<>(expressionConditions);
    myUseTopmostExpression = useTopmostExpression;
  }

  /** The live template of the text; the expression is $EXPR$. */
  protected static @NotNull TemplateImpl createTemplate(@NotNull String templateText) {
    TemplateImpl template = new TemplateImpl("fakeKey", templateText, "");
    template.setToReformat(true);
    return template;
  }

  public @NotNull Set<? extends ConditionType> getExpressionConditions() {
    return Collections.unmodifiableSet(myExpressionConditions);
  }

  public boolean isUseTopmostExpression() {
    return myUseTopmostExpression;
  }

  /** True for an expression that meets any of the conditions (any expression if there are none). */
  @SuppressWarnings("unchecked")
  protected @NotNull Condition<PsiElement> getExpressionCompositeCondition() {
    return element -> {
      if (myExpressionConditions.isEmpty()) return true;
      for (ConditionType condition : myExpressionConditions) {
        if (condition.value(element)) return true;
      }
      return false;
    };
  }

  /** The element that is replaced when the topmost expression is used. */
  protected @NotNull PsiElement getTopmostExpression(@NotNull PsiElement element) {
    return element;
  }

  @Override
  protected @NotNull PsiElement getElementToRemove(@NotNull PsiElement element) {
    return myUseTopmostExpression ? getTopmostExpression(element) : element;
  }
}
