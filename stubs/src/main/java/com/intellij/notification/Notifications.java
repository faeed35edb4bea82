// Stand-in for the host: Notifications, the listener of shown notifications and the bus that shows them.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class, Topic.BroadcastDirection.NONE);

  void notify(@NotNull Notification notification);

  final class Bus {
    private Bus() {
    }

    /** Publishes the notification to the project's bus, or to the application's when there is no project. */
    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      MessageBus bus = project != null && !project.isDisposed() ? project.getMessageBus()
                                                                : ApplicationManager.getApplication().getMessageBus();
      bus.syncPublisher(TOPIC).notify(notification);
    }

    /** Like notify; a balloon would also hide itself after a while, which needs no work without a screen. */
    public static void notifyAndHide(@NotNull Notification notification, @Nullable Project project) {
      notify(notification, project);
    }
  }
}
