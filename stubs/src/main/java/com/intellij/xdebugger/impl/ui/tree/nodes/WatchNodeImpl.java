// Stand-in for the host: WatchNodeImpl, a watch in the debugger's variables tree.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.frame.XValue;
import org.jetbrains.annotations.NotNull;

public abstract class WatchNodeImpl extends XValueNodeImpl {
  private final XExpression myExpression;

  protected WatchNodeImpl(@NotNull XValue value, @NotNull XExpression expression) {
    super(value);
    myExpression = expression;
  }

  public @NotNull XExpression getExpression() {
    return myExpression;
  }
}
