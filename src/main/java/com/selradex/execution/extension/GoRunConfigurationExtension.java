/*
 * Base class for plugins that adjust a Go run configuration before it launches; every hook is
 * empty by default, so a subclass overrides only the ones it needs. Hooks are registered under
 * EP_NAME and invoked by the manager in this package, which decides which extensions are enabled.
 * The deprecated six-argument GeneralCommandLine hook forwards to the platform's four-argument
 * form, so an extension that only overrides that older form is still reached through the newer
 * call.
 */
package com.selradex.execution.extension;

import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunningState;
import com.selradex.util.GoExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.RunConfigurationExtensionBase;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoRunConfigurationExtension extends RunConfigurationExtensionBase<GoRunConfigurationBase<?>> {
  /**
   * Protected rather than public, so it is reachable from the manager in the same package and from
   * subclasses.
   */
  protected static final ExtensionPointName<GoRunConfigurationExtension> EP_NAME = new ExtensionPointName<>("com.selradex.runConfigurationExtension");

  /**
   * Hook for changing the executor that will build and run the process; a thrown
   * ExecutionException is rethrown by the manager as an unchecked exception.
   */
  protected void patchExecutor(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                               @NotNull GoExecutor executor, @NotNull String runnerId, @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                               @NotNull GoRunningState.CommandLineType commandLineType) throws ExecutionException {
  }

  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2021.3")
  protected void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId,
                                  @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                                  @NotNull GoRunningState.CommandLineType commandLineType) throws ExecutionException {
    // Falls back to the four-argument hook, which the run state and command line type do not
    // reach.
    patchCommandLine(configuration, runnerSettings, cmdLine, runnerId);
  }

  /**
   * Hook for the target-aware command line builder; unlike the deprecated overload it does not
   * forward anywhere, so the default does nothing.
   */
  protected void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                                  @NotNull TargetedCommandLineBuilder cmdLine, @NotNull String runnerId,
                                  @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                                  @NotNull GoRunningState.CommandLineType commandLineType) throws ExecutionException {
  }

  /**
   * Empty override of the platform's method, so subclasses are not required to implement it.
   */
  @Override
  @Deprecated
  protected void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration, @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine, @NotNull String runnerId) throws ExecutionException {
  }
}
