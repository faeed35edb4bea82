// Stand-in for the host: XDebuggerTreeActionBase, the selected nodes of the debugger's variables tree.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import org.jetbrains.annotations.NotNull;
import java.util.List;

public abstract class XDebuggerTreeActionBase {
  /** Without a screen no tree is shown, so nothing is selected. */
  public static @NotNull List<XValueNodeImpl> getSelectedNodes(@NotNull DataContext dataContext) {
    return List.of();
  }
}
