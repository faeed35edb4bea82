// Stand-in for the host: XSuspendContext, what the debugger knows while the program is paused: its stacks.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;

public abstract class XSuspendContext {
  public @Nullable XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public void computeExecutionStacks(XExecutionStackContainer container) {
    XExecutionStack stack = getActiveExecutionStack();
    container.addExecutionStack(stack != null ? List.of(stack) : List.of(), true);
  }

  public interface XExecutionStackContainer {
    void addExecutionStack(@NotNull List<? extends XExecutionStack> executionStacks, boolean last);

    boolean isObsolete();
  }
}
