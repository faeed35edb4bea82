// Stand-in for the host: ProgramRunner, runs a prepared configuration with an executor.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner<Settings extends RunnerSettings> {
  ExtensionPointName<ProgramRunner<? extends RunnerSettings>> PROGRAM_RUNNER_EP = new ExtensionPointName<>("com.intellij.programRunner");

  @NotNull String getRunnerId();

  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  /** Starts the run that the environment describes. */
  void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;

  /** Told whether the run of an environment started, with its run content. */
  interface Callback {
    void processStarted(@Nullable RunContentDescriptor descriptor);

    default void processNotStarted(@Nullable Throwable error) {
    }
  }

  /** The runner's own settings for a configuration; none by default. */
  default @Nullable Settings createConfigurationData(@NotNull ConfigurationInfoProvider settingsProvider) {
    return null;
  }
}
