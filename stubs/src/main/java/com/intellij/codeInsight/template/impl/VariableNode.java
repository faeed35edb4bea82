// Stand-in for the host: a template expression whose value is another variable's, else its initial value.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VariableNode extends Expression {
  private final String myName;
  private final Expression myInitialValue;

  public VariableNode(@NotNull String name, @Nullable Expression initialValue) {
    myName = name;
    myInitialValue = initialValue;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable Result calculateResult(ExpressionContext context) {
    Result value = context.getVariableValue(myName);
    if (value == null && myInitialValue != null) value = myInitialValue.calculateResult(context);
    return value;
  }
}
