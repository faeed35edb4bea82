// Stand-in for the host: the toolbar's Run and Debug ("Debug"), which start the run manager's selected configuration.
package com.intellij.execution.actions;

import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class RunSelectedConfigurationAction extends AnAction {
  private final Executor myExecutor;

  public RunSelectedConfigurationAction(@NotNull Executor executor) {
    myExecutor = executor;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    RunnerAndConfigurationSettings selected = project != null ? RunManager.getInstance(project).getSelectedConfiguration() : null;
    if (selected != null) RunContextAction.run(project, myExecutor, selected.getConfiguration());
  }
}
