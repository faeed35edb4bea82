// Stand-in for the host: ExecutionUtil, reports failures of runs.
package com.intellij.execution.runners;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;

import java.awt.GraphicsEnvironment;

public final class ExecutionUtil {
  private static final Logger LOG = Logger.getInstance(ExecutionUtil.class);

  private ExecutionUtil() {
  }

  /** The failure is logged, and shown as an error where there is a screen. */
  public static void handleExecutionError(@NotNull Project project, @NotNull String toolWindowId, @NotNull String taskName,
                                          @NotNull Throwable e) {
    LOG.warn("Cannot run " + taskName + " (" + toolWindowId + "): " + e.getMessage(), e);
    if (!GraphicsEnvironment.isHeadless()) Messages.showErrorDialog(project, e.getMessage(), "Cannot run " + taskName);
  }

  public static void handleExecutionError(@NotNull ExecutionEnvironment environment, @NotNull Throwable e) {
    handleExecutionError(environment.getProject(), environment.getExecutor().getId(), environment.getRunProfile().getName(), e);
  }
}
