// Stand-in for the host: ExecutionEnvironmentBuilder, builds an ExecutionEnvironment.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private final RunProfile myRunProfile;

  private ExecutionEnvironmentBuilder(@NotNull Project project, @NotNull Executor executor, @NotNull RunProfile runProfile) {
    myProject = project;
    myExecutor = executor;
    myRunProfile = runProfile;
  }

  public static @NotNull ExecutionEnvironmentBuilder create(@NotNull Project project, @NotNull Executor executor, @NotNull RunProfile runProfile) {
    return new ExecutionEnvironmentBuilder(project, executor, runProfile);
  }

  /** The environment with the first registered runner that can run the profile with the executor, the runner's settings for a configuration, and the profile's run manager entry. */
  public @NotNull ExecutionEnvironment build() {
    for (ProgramRunner<?> runner : ProgramRunner.PROGRAM_RUNNER_EP.getExtensionList()) {
      if (runner.canRun(myExecutor.getId(), myRunProfile)) {
        // The provider passed here is empty, unlike IntelliJ's, which gives the runner its
        // configuration and settings.
        RunnerSettings runnerSettings = myRunProfile instanceof RunConfiguration ? runner.createConfigurationData(new ConfigurationInfoProvider() {}) : null;
        ExecutionEnvironment environment = new ExecutionEnvironment(myExecutor, runner, myProject, myRunProfile, runnerSettings);
        for (RunnerAndConfigurationSettings settings : RunManager.getInstance(myProject).getAllSettings()) {
          if (settings.getConfiguration() == myRunProfile) environment.setRunnerAndConfigurationSettings(settings);
        }
        return environment;
      }
    }
    throw new IllegalStateException("No runner for " + myExecutor.getId() + " " + myRunProfile.getName());
  }
}
