// Stand-in for the host: DefaultProfilerExecutorGroup, the profiler executors, one for each registered profiler configuration type.
package com.intellij.profiler;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;
import com.intellij.profiler.api.configurations.ProfilerStarter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the executors on the first call to childExecutors or getRegisteredSettings: one per
 * available profiler configuration type, made from the type's template state and named by the
 * state's display name, or by the type id when that is null. The same call stores the state and
 * the type's starter under the type id. Once the list is non-empty, later calls reuse it, and
 * Companion.getInstance always returns the one shared instance.
 */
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

  private final List<Executor> myExecutors = new ArrayList<>();

  /** The executors, made on first use from the available registered types, each with the type's template state; known by the type's id. */
  public synchronized @NotNull List<Executor> childExecutors() {
    if (myExecutors.isEmpty()) {
      for (ProfilerConfigurationType<?> type : ProfilerConfigurationType.Companion.availableEPs()) {
        add(type);
      }
    }
    return myExecutors;
  }

  private <T extends ProfilerConfigurationState> void add(@NotNull ProfilerConfigurationType<T> type) {
    T state = type.getTemplateState();
    mySettings.put(type.getId(), new ProfilerExecutorSettings(state, type.createStarter(state)));
    myExecutors.add(new ProfilerExecutor(type.getId(), state.getDisplayName() != null ? state.getDisplayName() : type.getId(), type.getIcon()));
  }

  public @Nullable ProfilerExecutorSettings getRegisteredSettings(@NotNull String executorId) {
    childExecutors();
    return mySettings.get(executorId);
  }

  /** Runs a configuration with one profiler configuration. */
  private static final class ProfilerExecutor extends Executor {
    private final String myId;
    private final String myName;
    private final Icon myIcon;

    ProfilerExecutor(@NotNull String id, @NotNull String name, @NotNull Icon icon) {
      myId = id;
      myName = name;
      myIcon = icon;
    }

    @Override
    public @NotNull String getId() {
      return myId;
    }

    @Override
    public @NotNull String getToolWindowId() {
      return "Run";
    }

    @Override
    public @NotNull Icon getToolWindowIcon() {
      return myIcon;
    }

    @Override
    public @NotNull Icon getIcon() {
      return myIcon;
    }

    @Override
    public @Nullable Icon getDisabledIcon() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Run with " + myName;
    }

    @Override
    public @NotNull String getActionName() {
      return myName;
    }

    @Override
    public @NotNull String getStartActionText() {
      return "Run with " + myName;
    }

    @Override
    public String getContextActionId() {
      return "RunWith" + myId;
    }

    @Override
    public @Nullable String getHelpId() {
      return null;
    }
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
