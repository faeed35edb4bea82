// Stand-in for the host: a template expression that calls a macro with parameter expressions.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupFocusDegree;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MacroCallNode extends Expression {
  private final Macro myMacro;
  private final List<Expression> myParameters = new ArrayList<>();

  public MacroCallNode(@NotNull Macro macro) {
    myMacro = macro;
  }

  public void addParameter(@NotNull Expression node) {
    myParameters.add(node);
  }

  public @NotNull Macro getMacro() {
    return myMacro;
  }

  private Expression @NotNull [] parameters() {
    return myParameters.toArray(new Expression[0]);
  }

  @Override
  public @Nullable Result calculateResult(ExpressionContext context) {
    return myMacro.calculateResult(parameters(), context);
  }

  @Override
  public @NotNull LookupFocusDegree getLookupFocusDegree() {
    return myMacro.getLookupFocusDegree();
  }

  @Override
  public LookupElement @Nullable [] calculateLookupItems(ExpressionContext context) {
    return myMacro.calculateLookupItems(parameters(), context);
  }
}
