// Stand-in for the host: ExpressionInfo, the range of an expression under the caret and its text.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressionInfo {
  private final TextRange myTextRange;
  private final String myExpressionText;

  public ExpressionInfo(@NotNull TextRange textRange) {
    this(textRange, null);
  }

  public ExpressionInfo(@NotNull TextRange textRange, @Nullable String expressionText) {
    myTextRange = textRange;
    myExpressionText = expressionText;
  }

  public @NotNull TextRange getTextRange() {
    return myTextRange;
  }
}
