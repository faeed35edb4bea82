/*
 * Application-wide service that hands each patch request to the registered Go run configuration
 * extensions. Each method passes a callback to processEnabledExtensions from the platform base
 * class, which picks the extensions that apply to the given configuration and runner settings and
 * calls the callback for each. The callback invokes the matching extension hook with every
 * argument unchanged. A checked ExecutionException from a hook cannot leave a callback, so it is
 * wrapped in a RuntimeException that keeps the original as its cause.
 */
package com.selradex.execution.extension;

import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.GoRunningState;
import com.selradex.util.GoExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.RunConfigurationExtensionsManager;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service
public final class GoRunConfigurationExtensionsManager
  extends RunConfigurationExtensionsManager<GoRunConfigurationBase<?>, GoRunConfigurationExtension> {
  /**
   * Returns the single instance held by the application's service container rather than creating a
   * new one.
   */
  public static GoRunConfigurationExtensionsManager getInstance() {
    return ApplicationManager.getApplication().getService(GoRunConfigurationExtensionsManager.class);
  }

  public GoRunConfigurationExtensionsManager() {
    // Binds the base manager to the extension point, which is where it looks for extensions.
    super(GoRunConfigurationExtension.EP_NAME);
  }

  public void patchExecutor(@NotNull GoRunConfigurationBase<?> configuration,
                            @Nullable RunnerSettings runnerSettings,
                            @NotNull GoExecutor executor,
                            @NotNull String runnerId,
                            @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                            @NotNull GoRunningState.CommandLineType commandLineType) {
    // The same executor object goes to every enabled extension, so changes made by one are visible
    // to the next.
    processEnabledExtensions(configuration, runnerSettings, extension -> {
      try {
        extension.patchExecutor(configuration, runnerSettings, executor, runnerId, state, commandLineType);
        // The callback type needs a return value; the hook works only by changing its arguments,
        // so null is returned.
        return null;
      }
      catch (ExecutionException e) {
        // A failure in any extension propagates as this unchecked exception, with the extension's
        // error as its cause.
        throw new RuntimeException("Failed to patch executor", e);
      }
    });
  }

  @ApiStatus.ScheduledForRemoval(inVersion = "2021.3")
  @Deprecated
  public void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration,
                               @Nullable RunnerSettings runnerSettings,
                               @NotNull GeneralCommandLine cmdLine,
                               @NotNull String runnerId,
                               @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                               @NotNull GoRunningState.CommandLineType commandLineType) {
    // Calls the deprecated six-argument hook, which by default forwards to the four-argument form
    // without the state or command line type.
    processEnabledExtensions(configuration, runnerSettings, extension -> {
      try {
        extension.patchCommandLine(configuration, runnerSettings, cmdLine, runnerId, state, commandLineType);
        return null;
      }
      catch (ExecutionException e) {
        throw new RuntimeException("Failed to patch command line", e);
      }
    });
  }

  public void patchCommandLine(@NotNull GoRunConfigurationBase<?> configuration,
                               @Nullable RunnerSettings runnerSettings,
                               @NotNull TargetedCommandLineBuilder cmdLine,
                               @NotNull String runnerId,
                               @NotNull GoRunningState<? extends GoRunConfigurationBase<?>> state,
                               @NotNull GoRunningState.CommandLineType commandLineType) {
    // Dispatches the target-aware builder to each enabled extension; all of them share one
    // builder.
    processEnabledExtensions(configuration, runnerSettings, extension -> {
      try {
        extension.patchCommandLine(configuration, runnerSettings, cmdLine, runnerId, state, commandLineType);
        return null;
      }
      catch (ExecutionException e) {
        throw new RuntimeException("Failed to patch command line", e);
      }
    });
  }
}
