// Stand-in for the host: NotificationGroup, a named kind of notification (registered in the descriptor).
package com.intellij.notification;

import com.intellij.openapi.ui.MessageType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationGroup {
  private final String myDisplayId;
  private final @Nullable String myToolWindowId;

  public NotificationGroup(@NotNull String displayId, @Nullable String toolWindowId) {
    myDisplayId = displayId;
    myToolWindowId = toolWindowId;
  }

  public @NotNull String getDisplayId() {
    return myDisplayId;
  }

  public @Nullable String getToolWindowId() {
    return myToolWindowId;
  }

  public @NotNull Notification createNotification(@NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, content, type);
  }

  public @NotNull Notification createNotification(@NotNull String content, @NotNull MessageType type) {
    return createNotification(content, type.toNotificationType());
  }

  public @NotNull Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    return new Notification(myDisplayId, title, content, type);
  }
}
