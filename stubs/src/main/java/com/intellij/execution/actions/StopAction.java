// Stand-in for the host: StopAction ("Stop"), ends the latest run whose process still runs.
package com.intellij.execution.actions;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/** A debug run is ended by stopping its session; any other run's process is destroyed. */
public class StopAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    List<ProcessHandler> running = RunContentManager.getInstance(project).getAllDescriptors().stream()
      .map(descriptor -> descriptor.getProcessHandler()).filter(handler -> handler != null && !handler.isProcessTerminated()).toList();
    if (running.isEmpty()) return;
    ProcessHandler handler = running.get(running.size() - 1);
    for (XDebugSession session : XDebuggerManager.getInstance(project).getDebugSessions()) {
      if (session.getDebugProcess().getProcessHandler() == handler) {
        session.stop();
        return;
      }
    }
    handler.destroyProcess();
  }
}
