// Stand-in for the host: Notification, a message for the user with optional actions; shown by publishing it on the message bus.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification {
  private final String myGroupId;
  private String myTitle;
  private String myContent;
  private final NotificationType myType;
  private final List<AnAction> myActions = new ArrayList<>();
  private @Nullable NotificationListener myListener;
  private @Nullable Runnable myWhenExpired;
  private @Nullable Icon myIcon;
  private volatile boolean myExpired;
  /** The window showing it on a screen, closed when it expires. */
  @Nullable Window myWindow;

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public Notification(@NotNull String groupId, @NotNull String content, @NotNull NotificationType type) {
    this(groupId, "", content, type);
  }

  public @NotNull String getGroupId() {
    return myGroupId;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public @NotNull Notification setTitle(@Nullable String title) {
    myTitle = title == null ? "" : title;
    return this;
  }

  public @NotNull String getContent() {
    return myContent;
  }

  public @NotNull Notification setContent(@Nullable String content) {
    myContent = content == null ? "" : content;
    return this;
  }

  public @NotNull NotificationType getType() {
    return myType;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public @NotNull Notification setIcon(@Nullable Icon icon) {
    myIcon = icon;
    return this;
  }

  public @NotNull Notification addAction(@NotNull AnAction action) {
    myActions.add(action);
    return this;
  }

  public @NotNull List<AnAction> getActions() {
    return Collections.unmodifiableList(myActions);
  }

  public @Nullable NotificationListener getListener() {
    return myListener;
  }

  public @NotNull Notification setListener(@Nullable NotificationListener listener) {
    myListener = listener;
    return this;
  }

  /** Runs when the notification expires (null clears it). */
  public @NotNull Notification whenExpired(@Nullable Runnable whenExpired) {
    myWhenExpired = whenExpired;
    return this;
  }

  public boolean isExpired() {
    return myExpired;
  }

  public void expire() {
    if (myExpired) return;
    myExpired = true;
    // The window is disposed on whatever thread calls expire, while the host hides its balloon on
    // the UI thread.
    if (myWindow != null) myWindow.dispose();
    Runnable whenExpired = myWhenExpired;
    if (whenExpired != null) whenExpired.run();
  }

  public void notify(@Nullable Project project) {
    Notifications.Bus.notify(this, project);
  }

  @Override
  public String toString() {
    return myType + " [" + myGroupId + "] " + (myTitle.isEmpty() ? "" : myTitle + ": ") + myContent;
  }
}
