// Stand-in for the host: RunConfigurationExtensionBase, adds settings and behaviour to run configurations.
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationExtensionBase<T extends RunConfiguration> {
  public abstract boolean isApplicableFor(@NotNull T configuration);

  public abstract boolean isEnabledFor(@NotNull T applicableConfiguration, @Nullable RunnerSettings runnerSettings);

  protected abstract void patchCommandLine(@NotNull T configuration, @Nullable RunnerSettings runnerSettings,
                                           @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId) throws ExecutionException;

  protected void extendCreatedConfiguration(@NotNull T configuration, @NotNull Location location) {
  }

  protected void extendTemplateConfiguration(@NotNull T configuration) {
  }

  protected void attachToProcess(@NotNull T configuration, @NotNull ProcessHandler handler, @Nullable RunnerSettings runnerSettings) {
  }
}
