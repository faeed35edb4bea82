// Stand-in for the host: ForceStepIntoAction, the debugger's Force Step Into action.
package com.intellij.xdebugger.impl.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;
import org.jetbrains.annotations.NotNull;

public class ForceStepIntoAction extends AnAction {
  protected boolean isHidden(AnActionEvent event) {
    return false;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setVisible(!isHidden(e));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    XDebugSession session = DebuggerUIUtil.getSession(e);
    // Runs startStepInto, where the platform's action ends in XDebugProcess.startForceStepInto.
    if (session != null && session.isPaused()) session.getDebugProcess().startStepInto(session.getSuspendContext());
  }
}
