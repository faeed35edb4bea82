// Stand-in for the host: ProgramRunner, runs a prepared configuration with an executor.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import org.jetbrains.annotations.NotNull;

public interface ProgramRunner<Settings extends RunnerSettings> {
  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;
}
