// Stand-in for the host: ExecutionEnvironment, one run: its project, executor, runner and configuration.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Project myProject;
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final RunnerSettings myRunnerSettings;
  private RunContentDescriptor myContentToReuse;
  private RunnerAndConfigurationSettings mySettings;
  private ProgramRunner.Callback myCallback;

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner<?> runner, @NotNull Project project,
                              @NotNull RunProfile runProfile, @Nullable RunnerSettings runnerSettings) {
    myExecutor = executor;
    myRunner = runner;
    myProject = project;
    myRunProfile = runProfile;
    myRunnerSettings = runnerSettings;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull Executor getExecutor() {
    return myExecutor;
  }

  public @NotNull ProgramRunner<?> getRunner() {
    return myRunner;
  }

  public @NotNull RunProfile getRunProfile() {
    return myRunProfile;
  }

  public @Nullable RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public @Nullable RunProfileState getState() throws ExecutionException {
    return myRunProfile.getState(myExecutor, this);
  }

  /**
   * Always null in this stub, as nothing assigns the field; the host's environment has a setter
   * for the content to reuse.
   */
  public @Nullable RunContentDescriptor getContentToReuse() {
    return myContentToReuse;
  }

  public @Nullable RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return mySettings;
  }

  public void setRunnerAndConfigurationSettings(@Nullable RunnerAndConfigurationSettings settings) {
    mySettings = settings;
  }

  public @Nullable ProgramRunner.Callback getCallback() {
    return myCallback;
  }

  public void setCallback(@Nullable ProgramRunner.Callback callback) {
    myCallback = callback;
  }
}
