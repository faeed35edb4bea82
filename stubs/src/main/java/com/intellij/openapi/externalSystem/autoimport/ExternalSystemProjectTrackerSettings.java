// Stand-in for the host: ExternalSystemProjectTrackerSettings, when external projects reload by themselves.
package com.intellij.openapi.externalSystem.autoimport;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@Service
public final class ExternalSystemProjectTrackerSettings {
  private volatile AutoReloadType myAutoReloadType = AutoReloadType.SELECTIVE;

  public ExternalSystemProjectTrackerSettings(@NotNull Project project) {
  }

  public static @NotNull ExternalSystemProjectTrackerSettings getInstance(@NotNull Project project) {
    return project.getService(ExternalSystemProjectTrackerSettings.class);
  }

  /**
   * The type is only stored: nothing in this stub reads it, and the tracker here reloads whatever
   * it is set to.
   */
  public void setAutoReloadType(@NotNull AutoReloadType autoReloadType) {
    myAutoReloadType = autoReloadType;
  }

  public enum AutoReloadType {
    ALL, SELECTIVE, NONE
  }
}
