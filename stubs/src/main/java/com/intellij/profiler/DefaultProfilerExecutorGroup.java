// Stand-in for the host: DefaultProfilerExecutorGroup, the profiler executors, one for each profiler configuration.
package com.intellij.profiler;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.api.configurations.ProfilerStarter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultProfilerExecutorGroup {
  public static final Companion Companion = new Companion();
  private static final DefaultProfilerExecutorGroup INSTANCE = new DefaultProfilerExecutorGroup();

  private final Map<String, ProfilerExecutorSettings> mySettings = new ConcurrentHashMap<>();

  public static final class Companion {
    private Companion() {
    }

    public @Nullable DefaultProfilerExecutorGroup getInstance() {
      return INSTANCE;
    }
  }

  public void register(@NotNull String executorId, @NotNull ProfilerExecutorSettings settings) {
    mySettings.put(executorId, settings);
  }

  public @Nullable ProfilerExecutorSettings getRegisteredSettings(@NotNull String executorId) {
    return mySettings.get(executorId);
  }

  /** A profiler configuration as an executor: its state and where it can run. */
  public static final class ProfilerExecutorSettings {
    private final ProfilerConfigurationState myState;
    private final ProfilerStarter myStarter;

    public ProfilerExecutorSettings(@NotNull ProfilerConfigurationState state, @Nullable ProfilerStarter starter) {
      myState = state;
      myStarter = starter;
    }

    public @NotNull ProfilerConfigurationState getState() {
      return myState;
    }

    public boolean canRun(@NotNull RunProfile profile) {
      return myStarter != null && myStarter.canRun(profile);
    }

    public boolean isApplicable(@NotNull Project project) {
      return myStarter != null && myStarter.isApplicable(project);
    }
  }
}
