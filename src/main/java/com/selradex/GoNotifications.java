/*
 * Returns the plug-in's notification groups by fixed id: each public getter passes one id to
 * group(), which asks the platform's NotificationGroupManager for it.
 */
package com.selradex;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import org.jetbrains.annotations.NotNull;

/**
 * The notification groups of the plug-in, as the descriptor declares them.
 */
public final class GoNotifications {
  private GoNotifications() {
  }

  @NotNull
  public static NotificationGroup getGeneralGroup() {
    return group("Go");
  }

  @NotNull
  public static NotificationGroup getToolsIntegrationGroup() {
    return group("Go external tools integration");
  }

  @NotNull
  public static NotificationGroup getToolsIntegrationStickyGroup() {
    return group("Go external tools integration (sticky)");
  }

  @NotNull
  public static NotificationGroup getDebugGroup() {
    return group("Go debugger");
  }

  @NotNull
  public static NotificationGroup getExecutionGroup() {
    return group("Go execution");
  }

  @NotNull
  public static NotificationGroup getBuildGroup() {
    return group("Go build");
  }

  /**
   * Looks the id up again on each call and keeps nothing; each id has to match a group the
   * descriptor declares under that exact text.
   */
  @NotNull
  private static NotificationGroup group(@NotNull String id) {
    return NotificationGroupManager.getInstance().getNotificationGroup(id);
  }
}
