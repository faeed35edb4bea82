// Stand-in for the host: SystemNotifications, operating-system notifications (none without a desktop).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public class SystemNotifications {
  private static final SystemNotifications INSTANCE = new SystemNotifications();

  public static @NotNull SystemNotifications getInstance() {
    return INSTANCE;
  }

  public void notify(@NotNull String notificationName, @NotNull String title, @NotNull String text) {
  }
}
