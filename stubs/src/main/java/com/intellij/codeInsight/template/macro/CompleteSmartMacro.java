// Stand-in for the host: a template variable whose value is chosen by type-matching completion in the editor.
// Without a screen nobody completes it, so it has no value of its own.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompleteSmartMacro extends MacroBase {
  public CompleteSmartMacro() {
    super("completeSmart", "completeSmart()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    return null;
  }
}
