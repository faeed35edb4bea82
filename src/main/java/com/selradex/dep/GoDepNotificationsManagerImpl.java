/*
 * Keeps, for each dep project root, at most one live notification of each DepNotificationType in a
 * map guarded by this instance's lock, since every public method is synchronized. showNotification
 * creates and shows a notification only when no unexpired one fills that slot. Each notification
 * clears its own slot through a whenExpired callback. Removal made from the code goes through
 * expire(), which clears that callback first, so the slot is not cleared a second time. The "run
 * dep ensure" action runs GoDepUtil.depEnsure and then drops every notification of that root.
 */
package com.selradex.dep;

import com.selradex.GoNotifications;
import com.selradex.i18n.GoBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDepNotificationsManagerImpl implements GoDepNotificationsManager {
  /**
   * Used both when building the root-name link and when recognizing a click on it, so the two uses
   * must stay equal.
   */
  private static final String NAVIGATE_LINK_NAME = "navigate";
  private final Project myProject;
  /**
   * Holds an entry for a root from its first shown notification until removeAllNotifications,
   * retainAllNotifications or dispose drops it.
   */
  private final Map<VirtualFile, DepNotifications> myNotifications = new HashMap<>();

  public GoDepNotificationsManagerImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public synchronized void showNotification(@NotNull VirtualFile depProjectRoot, @NotNull DepNotificationType type) {
    // The holder for a root is created on first use; an entry is never created by the remove
    // methods.
    if (!myNotifications.containsKey(depProjectRoot)) {
      myNotifications.put(depProjectRoot, new DepNotifications());
    }
    DepNotifications notifications = myNotifications.get(depProjectRoot);
    Notification notification = notifications.get(type);
    // A live notification suppresses a duplicate, while an expired one is replaced by a fresh
    // notification.
    if (notification != null && !notification.isExpired()) return;

    notification = createNotification(depProjectRoot, type);
    notification.notify(myProject);
    notifications.put(type, notification);
  }

  @Override
  public synchronized void removeNotification(@NotNull VirtualFile depProjectRoot, @NotNull DepNotificationType type) {
    DepNotifications notifications = myNotifications.get(depProjectRoot);
    // An unknown root or an empty slot makes this a no-op.
    Notification notification = notifications != null ? notifications.get(type) : null;
    if (notification != null) {
      expire(notification);
      notifications.remove(type);
    }
  }

  @Override
  public synchronized void removeAllNotifications(@NotNull VirtualFile depProjectRoot) {
    // The entry is taken out of the map before its notifications are expired.
    DepNotifications notifications = myNotifications.remove(depProjectRoot);
    if (notifications != null) {
      notifications.expireAll();
    }
  }

  @Override
  public synchronized void retainAllNotifications(@NotNull Set<VirtualFile> depProjectRoots) {
    // Roots missing from the given set lose their notifications: with roots {A, B} and set {A},
    // B's notifications are expired and its entry removed, while A is untouched.
    ContainerUtil.filter(myNotifications, key -> !depProjectRoots.contains(key))
      .forEach((path, notifications) -> {
        notifications.expireAll();
        myNotifications.remove(path);
      });
  }

  @NotNull
  private Notification createNotification(@NotNull VirtualFile depProjectRoot, @NotNull DepNotificationType type) {
    // Both types link the root's name under NAVIGATE_LINK_NAME and differ only in the message key;
    // any other type throws.
    if (type == DepNotificationType.OUT_OF_SYNC) {
      HtmlChunk projectLink = HtmlChunk.link(NAVIGATE_LINK_NAME, depProjectRoot.getName());
      String message = GoBundle.message("go.notification.dep.project.out.of.sync.text", projectLink);
      return createNotification(depProjectRoot, message, DepNotificationType.OUT_OF_SYNC);
    }
    if (type == DepNotificationType.TOML_MODIFIED) {
      HtmlChunk projectLink = HtmlChunk.link(NAVIGATE_LINK_NAME, depProjectRoot.getName());
      String message = GoBundle.message("go.notification.gokpg.toml.modified.text", projectLink);
      return createNotification(depProjectRoot, message, DepNotificationType.TOML_MODIFIED);
    }

    throw new IllegalArgumentException("Unexpected dep notification type: " + type);
  }

  /**
   * Builds a sticky information notification whose link opens the root, whose action runs dep
   * ensure, and which empties its own slot once it expires.
   */
  private Notification createNotification(@NotNull VirtualFile projectRoot, @Nls @NotNull String message, @NotNull DepNotificationType type) {
    return GoNotifications.getToolsIntegrationStickyGroup()
      .createNotification(GoBundle.message("go.notification.dep.integration.title"), message, NotificationType.INFORMATION)
      .setListener(new NotificationListener.Adapter() {
        @Override
        protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          // Clicks arriving after the project is disposed are ignored.
          if (myProject.isDisposed()) return;
          if (NAVIGATE_LINK_NAME.equals(event.getDescription())) {
            new OpenFileDescriptor(myProject, projectRoot, 0).navigate(true);
          }
        }
      })
      .addAction(new NotificationAction(GoBundle.message("go.notification.run.dep.ensure.action.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          // Running dep ensure clears every notification of this root, not just the one that was
          // clicked.
          GoDepUtil.depEnsure(myProject, projectRoot);
          removeAllNotifications(projectRoot);
        }
      })
      .whenExpired(() -> removeNotification(projectRoot, type));
  }

  @Override
  public synchronized void dispose() {
    // Every stored notification is expired before the map is emptied.
    myNotifications.forEach((path, notifications) -> notifications.expireAll());
    myNotifications.clear();
  }

  private static void expire(@NotNull Notification notification) {
    // The callback is cleared first so that expiring from here does not run removeNotification
    // again through whenExpired.
    notification.whenExpired(null);
    notification.expire();
  }

  /**
   * Holds one slot per DepNotificationType; get, put and remove throw IllegalArgumentException for
   * any type other than the two handled.
   */
  private static class DepNotifications {
    private Notification myOutOfSync;
    private Notification myTomlModified;

    @Nullable
    public Notification get(@NotNull DepNotificationType type) {
      if (type == DepNotificationType.OUT_OF_SYNC) {
        return myOutOfSync;
      }
      if (type == DepNotificationType.TOML_MODIFIED) {
        return myTomlModified;
      }

      throw new IllegalArgumentException("Unexpected dep notification type: " + type);
    }

    public void put(@NotNull DepNotificationType type, @NotNull Notification notification) {
      if (type == DepNotificationType.OUT_OF_SYNC) {
        myOutOfSync = notification;
      }
      else if (type == DepNotificationType.TOML_MODIFIED) {
        myTomlModified = notification;
      }
      else {
        throw new IllegalArgumentException("Unexpected dep notification type: " + type);
      }
    }

    public void remove(@NotNull DepNotificationType type) {
      if (type == DepNotificationType.OUT_OF_SYNC) {
        myOutOfSync = null;
      }
      else if (type == DepNotificationType.TOML_MODIFIED) {
        myTomlModified = null;
      }
      else {
        throw new IllegalArgumentException("Unexpected dep notification type: " + type);
      }
    }

    /**
     * Empty slots are skipped. The fields are not reset to null here, because callers drop the
     * whole holder afterwards.
     */
    public void expireAll() {
      if (myOutOfSync != null) {
        expire(myOutOfSync);
      }
      if (myTomlModified != null) {
        expire(myTomlModified);
      }
    }
  }
}
