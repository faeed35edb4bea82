/*
 * Debugger action that rewinds the current Delve process. It is shown only when a process exists
 * and supports reverse execution, and actionPerformed checks the same conditions again before
 * calling rewind.
 */
package com.selradex.actions.debugger;

import com.selradex.dlv.DlvDebugProcess;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class DlvRewindAction extends AnAction implements DumbAware{
  @Override
  public void update(@NotNull AnActionEvent e) {
    DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e);
    e.getPresentation().setEnabledAndVisible(process != null && process.supportsReverseExecution());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    DlvDebugProcess debugProcess = DlvDebugProcess.getCurrentProcess(e);
    // Returns silently when there is no current process or it lacks reverse execution support,
    // matching update.
    if (debugProcess == null || !debugProcess.supportsReverseExecution()) {
      return;
    }

    debugProcess.rewind();
  }
}
