// Stand-in for the host: MessageType, the kind of a message (info, warning, error).
package com.intellij.openapi.ui;

import com.intellij.notification.NotificationType;
import org.jetbrains.annotations.NotNull;

public final class MessageType {
  public static final MessageType WARNING = new MessageType(NotificationType.WARNING);

  private final NotificationType myNotificationType;

  private MessageType(@NotNull NotificationType notificationType) {
    myNotificationType = notificationType;
  }

  public @NotNull NotificationType toNotificationType() {
    return myNotificationType;
  }

  @Override
  public String toString() {
    return myNotificationType.toString();
  }
}
