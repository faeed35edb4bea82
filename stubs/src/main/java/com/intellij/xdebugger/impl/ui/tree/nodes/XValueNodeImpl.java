// Stand-in for the host: XValueNodeImpl, a node of the debugger's variables tree holding a value.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XValue;
import org.jetbrains.annotations.NotNull;

public abstract class XValueNodeImpl implements com.intellij.xdebugger.frame.XValueNode {
  private final XValue myValue;

  protected XValueNodeImpl(@NotNull XValue value) {
    myValue = value;
  }

  public @NotNull XValue getValueContainer() {
    return myValue;
  }

  /** Runs a change of the node; without a screen there is no tree to repaint, so it runs at once. */
  public void invokeNodeUpdate(@NotNull Runnable runnable) {
    runnable.run();
  }

  /** Forgets the children so they are computed again. */
  public abstract void clearChildren();
}
