// Stand-in for the host: TargetEnvironmentConfigurations, which run target a run profile uses.
package com.intellij.execution.target;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TargetEnvironmentConfigurations {
  private TargetEnvironmentConfigurations() {
  }

  /** The profile's own target name when it is target aware and has one; null means the local machine. */
  public static @Nullable String getEffectiveTargetName(@NotNull Object runProfile, @NotNull Project project) {
    return runProfile instanceof TargetEnvironmentAwareRunProfile ? ((TargetEnvironmentAwareRunProfile)runProfile).getDefaultTargetName() : null;
  }

  public static @Nullable TargetEnvironmentConfiguration getEffectiveConfiguration(@NotNull Object runProfile, @NotNull Project project) {
    String name = getEffectiveTargetName(runProfile, project);
    return name != null ? TargetEnvironmentsManager.getInstance(project).getTargets().findByName(name) : null;
  }
}
