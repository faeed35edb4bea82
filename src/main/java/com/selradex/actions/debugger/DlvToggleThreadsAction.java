/*
 * Provides a debugger toggle that switches between showing threads and goroutines for the Delve
 * process. Each callback finds the process afresh through getDlvDebugProcess, and the action hides
 * itself when no Delve process is found.
 */
package com.selradex.actions.debugger;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.i18n.GoBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.ObjectUtils;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvToggleThreadsAction extends ToggleAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    Presentation presentation = e.getPresentation();
    DlvDebugProcess process = getDlvDebugProcess(e);
    presentation.setEnabledAndVisible(process != null);
    if (process != null) {
      // The label names the view a click switches to: goroutines while threads are shown, threads
      // otherwise.
      presentation.setText(process.isShowThreads() ? GoBundle.message("go.debug.show.goroutines.action.name")
                                                  : GoBundle.message("go.debug.show.threads.action.name"));
    }
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    DlvDebugProcess process = getDlvDebugProcess(e);
    return process != null && process.isShowThreads();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean enabled) {
    DlvDebugProcess process = getDlvDebugProcess(e);
    if (process != null) {
      // The switch is deferred to a later event-queue turn instead of running inside the action
      // callback.
      ApplicationManager.getApplication().invokeLater(() -> process.setShowThreads(enabled));
    }
  }

  @Nullable
  private static DlvDebugProcess getDlvDebugProcess(@NotNull AnActionEvent e) {
    XDebugSession session = e.getData(XDebugSession.DATA_KEY);
    // Uses the event's debug session if there is one, and otherwise looks up the current process;
    // tryCast returns null for a process that is not Delve.
    XDebugProcess process = session != null ? session.getDebugProcess() : DlvDebugProcess.getCurrentProcess(e);
    return ObjectUtils.tryCast(process, DlvDebugProcess.class);
  }
}
