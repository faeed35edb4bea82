// Stand-in for the host: RunManager, the run configurations of a project.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunManager {
  private final List<RunnerAndConfigurationSettings> mySettings = new CopyOnWriteArrayList<>();
  private volatile RunnerAndConfigurationSettings mySelected;

  public static @NotNull RunManager getInstance(@NotNull Project project) {
    return project.getService(RunManager.class);
  }

  public @NotNull List<RunnerAndConfigurationSettings> getAllSettings() {
    return new ArrayList<>(mySettings);
  }

  public @NotNull List<RunConfiguration> getAllConfigurationsList() {
    List<RunConfiguration> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) {
      result.add(settings.getConfiguration());
    }
    return result;
  }

  /** The configuration as the run manager keeps it, under the configuration's name; kept once added. */
  public @NotNull RunnerAndConfigurationSettings createConfiguration(@NotNull RunConfiguration configuration) {
    return new RunnerAndConfigurationSettings() {
      @Override public @NotNull RunConfiguration getConfiguration() { return configuration; }
      @Override public @NotNull String getName() { return configuration.getName(); }
    };
  }

  public void addConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
    mySettings.add(settings);
  }

  /** The configuration the toolbar's Run and Debug start: the one last run from a context. */
  public @Nullable RunnerAndConfigurationSettings getSelectedConfiguration() {
    return mySelected;
  }

  public void setSelectedConfiguration(@Nullable RunnerAndConfigurationSettings settings) {
    mySelected = settings;
  }
}
