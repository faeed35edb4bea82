// Stand-in for the host: ExecutionStackView, the stack of a paused VM.
package org.jetbrains.debugger;

import com.intellij.xdebugger.frame.XExecutionStack;
import org.jetbrains.annotations.NotNull;

public abstract class ExecutionStackView extends XExecutionStack {
  private final SuspendContext mySuspendContext;

  protected ExecutionStackView(@NotNull SuspendContext suspendContext, @NotNull String displayName) {
    super(displayName);
    mySuspendContext = suspendContext;
  }

  public final @NotNull SuspendContext getSuspendContext() {
    return mySuspendContext;
  }
}
