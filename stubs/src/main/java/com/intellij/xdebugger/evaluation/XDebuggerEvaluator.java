// Stand-in for the host: XDebuggerEvaluator, evaluates expressions in a paused program.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class XDebuggerEvaluator {
  public abstract void evaluate(@NotNull String expression, @NotNull XEvaluationCallback callback, @Nullable XSourcePosition expressionPosition);

  /** The expression at the offset that a value tooltip would evaluate; none by default. */
  public @NotNull Promise<ExpressionInfo> getExpressionInfoAtOffsetAsync(@NotNull Project project, @NotNull Document document, int offset,
                                                                         boolean sideEffectsAllowed) {
    return Promises.resolvedPromise(null);
  }

  public interface XEvaluationCallback {
    void evaluated(@NotNull XValue result);

    void errorOccurred(@NotNull String errorMessage);
  }
}
