// Stand-in for the host: XValue, a value shown by the debugger.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place);

  public @Nullable String getEvaluationExpression() {
    return null;
  }
}
