// Stand-in for the host: NotificationAction, an action shown in a notification; it is told which notification it runs for.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public abstract class NotificationAction extends AnAction {
  private final String myText;

  public NotificationAction(@NotNull String text) {
    super(text);
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);

  /** Run from a notification, the two-argument form is called with it; the event alone does not tell which. */
  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    throw new UnsupportedOperationException("A notification action runs through actionPerformed(event, notification)");
  }

  public static @NotNull NotificationAction createSimple(@NotNull String text, @NotNull Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        action.run();
      }
    };
  }

  /** Also expires the notification after running. */
  public static @NotNull NotificationAction createSimpleExpiring(@NotNull String text, @NotNull Runnable action) {
    return new NotificationAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        action.run();
      }
    };
  }
}
