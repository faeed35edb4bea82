/*
 * Runs Go run profiles that are started through a registered profiler executor whose state is a
 * PprofState. canRun looks up the executor's registered settings by executor id and also asks
 * those settings whether the profile can run. execute repeats the lookup and reports the profiler
 * id to usage statistics. It then stores the PprofState on a GoRunningState under GO_PPROF_STATE
 * before handing over to the inherited building runner, so the key is already set on the state
 * that super.execute receives.
 */
package com.selradex.profiler;

import com.selradex.execution.GoBuildingRunner;
import com.selradex.execution.GoRunningState;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.profiler.DefaultProfilerExecutorGroup;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public class PprofProfilerRunner extends GoBuildingRunner {
  /**
   * Key under which execute stores the selected profiler state on a GoRunningState.
   */
  public static final Key<PprofState> GO_PPROF_STATE = Key.create("GO_PPROF_STATE");

  @NotNull
  @Override
  public String getRunnerId() {
    return "PprofProfilerRunner";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    DefaultProfilerExecutorGroup.ProfilerExecutorSettings profilerSettings = getProfilerSettings(executorId);
    return profilerSettings != null && profilerSettings.getState() instanceof PprofState && profilerSettings.canRun(profile);
  }

  /**
   * Gives null when the profiler executor group has no instance, otherwise whatever
   * getRegisteredSettings returns for the id; both callers check the result for null.
   */
  static DefaultProfilerExecutorGroup.ProfilerExecutorSettings getProfilerSettings(@NotNull String executorId) {
    DefaultProfilerExecutorGroup instance = DefaultProfilerExecutorGroup.Companion.getInstance();
    return instance != null ? instance.getRegisteredSettings(executorId) : null;
  }

  @Override
  public @Nullable RunnerSettings createConfigurationData(@NotNull ConfigurationInfoProvider settingsProvider) {
    // Each call creates a new settings object, and that object stores nothing.
    return new PprofProfilerRunnerSettings();
  }

  @NotNull
  @Override
  protected Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment, @NotNull RunProfileState state)
    throws ExecutionException {
    DefaultProfilerExecutorGroup.ProfilerExecutorSettings profilerSettings = getProfilerSettings(environment.getExecutor().getId());
    // Missing settings give a null state, which reportUsage skips and which is then stored as is.
    ProfilerConfigurationState profilerState = profilerSettings != null ? profilerSettings.getState() : null;
    reportUsage(environment.getProject(), profilerState);

    // The cast to PprofState relies on canRun having accepted only executors whose state is a
    // PprofState.
    if (state instanceof GoRunningState) {
      ((GoRunningState)state).putUserData(GO_PPROF_STATE, ((PprofState)profilerState));
    }

    Promise<RunContentDescriptor> result = super.execute(environment, state);
    return result;
  }

  private static void reportUsage(@NotNull Project project, @Nullable ProfilerConfigurationState profilerState) {
    // An event is logged only when both the state and its configuration type id are non-null.
    String profilerId = profilerState != null ? profilerState.getConfigurationTypeId() : null;
    if (profilerId != null) {
      PprofProfilerUsageCollector.triggerUsed(project, profilerId);
    }
  }
}
