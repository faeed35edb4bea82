// Stand-in for the host: a macro with a fixed name and description, computed quickly or fully.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MacroBase extends Macro {
  private final String myName;
  private final String myDescription;

  protected MacroBase(@NotNull String name, @NotNull String description) {
    myName = name;
    myDescription = description;
  }

  protected abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick);

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    return calculateResult(params, context, false);
  }

  /** The text of the only parameter's value, or null if there is not exactly one parameter or it has no value. */
  protected static @Nullable String getTextResult(Expression @NotNull [] params, ExpressionContext context) {
    if (params.length != 1) return null;
    Result result = params[0].calculateResult(context);
    return result == null ? null : result.toString();
  }
}
