// Stand-in for the host: NotificationGroupManager, the notification groups by id.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
  private final Map<String, NotificationGroup> myGroups = new ConcurrentHashMap<>();

  private NotificationGroupManager() {
  }

  public static @NotNull NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  /** Registers a group as the descriptor declares it. */
  public void registerNotificationGroup(@NotNull String id, @Nullable String toolWindowId) {
    myGroups.put(id, new NotificationGroup(id, toolWindowId));
  }

  /** The group with this id; one not declared is made on first use, without a tool window. */
  public @NotNull NotificationGroup getNotificationGroup(@NotNull String id) {
    return myGroups.computeIfAbsent(id, key -> new NotificationGroup(key, null));
  }
}
