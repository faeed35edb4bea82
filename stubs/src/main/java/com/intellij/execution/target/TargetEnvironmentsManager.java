// Stand-in for the host: TargetEnvironmentsManager, the run targets configured for a project.
package com.intellij.execution.target;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TargetEnvironmentsManager {
  private final TargetList myTargets = new TargetList();

  public static @NotNull TargetEnvironmentsManager getInstance(@NotNull Project project) {
    return project.getService(TargetEnvironmentsManager.class);
  }

  public @NotNull TargetList getTargets() {
    return myTargets;
  }

  public static final class TargetList {
    private final List<TargetEnvironmentConfiguration> myTargets = new CopyOnWriteArrayList<>();

    /**
     * Always null in this stub, since nothing here adds to the list; the host's list holds the
     * targets that are configured.
     */
    public @Nullable TargetEnvironmentConfiguration findByName(@NotNull String name) {
      for (TargetEnvironmentConfiguration configuration : myTargets) {
        if (name.equals(configuration.getDisplayName())) return configuration;
      }
      return null;
    }
  }
}
