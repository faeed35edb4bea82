// Stand-in for the host: ExecutionUtil, reports failures of runs.
package com.intellij.execution.runners;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ExecutionUtil {
  private static final Logger LOG = Logger.getInstance(ExecutionUtil.class);

  private ExecutionUtil() {
  }

  /** Without a screen there is no balloon: the failure is logged. */
  public static void handleExecutionError(@NotNull Project project, @NotNull String toolWindowId, @NotNull String taskName,
                                          @NotNull Throwable e) {
    LOG.warn("Cannot run " + taskName + " (" + toolWindowId + "): " + e.getMessage(), e);
  }

  public static void handleExecutionError(@NotNull ExecutionEnvironment environment, @NotNull Throwable e) {
    handleExecutionError(environment.getProject(), environment.getExecutor().getId(), environment.getRunProfile().getName(), e);
  }
}
