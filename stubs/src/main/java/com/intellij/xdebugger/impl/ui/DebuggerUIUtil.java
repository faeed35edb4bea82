// Stand-in for the host: DebuggerUIUtil, finds the debug session an action is about.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.xdebugger.XDebugSession;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DebuggerUIUtil {
  private DebuggerUIUtil() {
  }

  public static @Nullable XDebugSession getSession(@NotNull AnActionEvent e) {
    return e.getData(XDebugSession.DATA_KEY);
  }
}
