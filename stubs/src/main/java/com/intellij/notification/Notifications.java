// Stand-in for the host: Notifications, the listener of shown notifications and the bus that shows them.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class, Topic.BroadcastDirection.NONE);

  void notify(@NotNull Notification notification);

  final class Bus {
    private Bus() {
    }

    /**
     * Publishes the notification to the project's bus, or to the application's when there is no project; with a screen,
     * also shows it in a small window that does not take the focus: its title, content and its actions as buttons
     * (expiring closes it).
     */
    public static void notify(@NotNull Notification notification, @Nullable Project project) {
      MessageBus bus = project != null && !project.isDisposed() ? project.getMessageBus()
                                                                : ApplicationManager.getApplication().getMessageBus();
      bus.syncPublisher(TOPIC).notify(notification);
      if (!GraphicsEnvironment.isHeadless()) ApplicationManager.getApplication().invokeLater(() -> show(notification, project));
    }

    private static void show(@NotNull Notification notification, @Nullable Project project) {
      if (notification.isExpired()) return;
      JDialog window = new JDialog((Frame)null, notification.getTitle().isEmpty() ? notification.getGroupId() : notification.getTitle());
      JEditorPane content = new JEditorPane("text/html", notification.getContent());
      content.setEditable(false);
      NotificationListener listener = notification.getListener();
      if (listener != null) content.addHyperlinkListener(e -> listener.hyperlinkUpdate(notification, e));
      JPanel buttons = new JPanel();
      DataContext context = id -> CommonDataKeys.PROJECT.is(id) ? project : null;
      for (AnAction action : notification.getActions()) {
        JButton button = new JButton(action.getTemplatePresentation().getText());
        button.addActionListener(e -> {
          AnActionEvent event = AnActionEvent.createFromDataContext("Notification", null, context);
          if (action instanceof NotificationAction) ((NotificationAction)action).actionPerformed(event, notification);
          else action.actionPerformed(event);
        });
        buttons.add(button);
      }
      window.add(content, BorderLayout.CENTER);
      window.add(buttons, BorderLayout.SOUTH);
      window.pack();
      // a notification never takes the focus from where the user works
      window.setFocusableWindowState(false);
      notification.myWindow = window;
      window.setVisible(true);
    }

    /** Like notify; the host's balloon would also hide itself after a while, the window shown here stays until closed. */
    public static void notifyAndHide(@NotNull Notification notification, @Nullable Project project) {
      notify(notification, project);
    }
  }
}
