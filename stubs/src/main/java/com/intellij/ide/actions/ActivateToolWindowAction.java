// Stand-in for the host: ActivateToolWindowAction ("ActivateProjectToolWindow"), shows a tool window of the project and gives it the focus.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import org.jetbrains.annotations.NotNull;

public class ActivateToolWindowAction extends AnAction {
  private final String myToolWindowId;

  public ActivateToolWindowAction(@NotNull String toolWindowId) {
    myToolWindowId = toolWindowId;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null) ToolWindowManager.getInstance(project).getToolWindow(myToolWindowId).activate(null);
  }
}
