// Stand-in for the host: ProjectBundle, the host's project-model texts (messages/ProjectBundle.properties).
package com.intellij.openapi.project;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class ProjectBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(ProjectBundle.class, "messages.ProjectBundle");

  private ProjectBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
