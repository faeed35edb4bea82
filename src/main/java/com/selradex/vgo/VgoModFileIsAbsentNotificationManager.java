/*
 * Warns the user when the project has no go.mod file and offers either to create one or to turn
 * off the modules integration. A file listener reacts to non-content events on go.mod files by
 * scheduling a check. The check queries the file type index in a background read action, then
 * expires or shows the single notification held in myNotification. Disposal removes the listener,
 * cancels pending checks and expires that notification.
 */
package com.selradex.vgo;

import com.selradex.GoNotifications;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.mod.VgoFileType;
import com.selradex.vgo.wizard.VgoModuleBuilder;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModFileIsAbsentNotificationManager implements Disposable {
  private final @NotNull Project myProject;
  /**
   * The notification currently shown, or null. It prevents stacking duplicates and is expired once
   * go.mod appears or on disposal.
   */
  private @Nullable Notification myNotification;

  public VgoModFileIsAbsentNotificationManager(@NotNull Project project, @NotNull Disposable parentDisposable) {
    // Registering first ties this manager's lifetime to the parent, so the listener added below
    // with this as its disposable is removed when the parent is disposed.
    Disposer.register(parentDisposable, this);
    myProject = project;
    trackModFiles();
  }

  // Re-checks go.mod presence whenever a go.mod file appears, disappears or moves (content edits are ignored)
  private void trackModFiles() {
    VirtualFileManager.getInstance().addAsyncFileListener(
      events -> {
        for (VFileEvent event : events) {
          // Content edits cannot add or remove a go.mod, so only other events on a file named
          // go.mod count: deleting /p/go.mod matches, editing it does not.
          if (!(event instanceof VFileContentChangeEvent) &&
              "go.mod".equals(PathUtil.getFileName(event.getPath()))) {
            // The first matching event is enough, so one applier and one check are made per batch.
            return new AsyncFileListener.ChangeApplier() {
              @Override
              public void afterVfsChange() {
                // Deferred so the check is queued only after the VFS change has been applied.
                ApplicationManager.getApplication().invokeLater(VgoModFileIsAbsentNotificationManager.this::checkGoModFileExistence);
              }
            };
          }
        }
        // Null tells the platform this batch needs no follow-up.
        return null;
      }, this);
  }

  private void checkGoModFileExistence() {
    // Runs off the UI thread. inSmartMode waits for indexing to finish because FileTypeIndex
    // cannot be queried in dumb mode, and expireWith drops the task if this manager is disposed
    // first.
    ReadAction.nonBlocking(() -> {
      GlobalSearchScope projectScope = GlobalSearchScope.projectScope(myProject);
      // A go.mod anywhere in project scope counts, whichever module it belongs to.
      if (FileTypeIndex.containsFileOfType(VgoFileType.INSTANCE, projectScope)) {
        hideNotification();
      }
      else {
        showNotification();
      }
    }).inSmartMode(myProject).expireWith(this).submit(NonUrgentExecutor.getInstance());
  }

  private void hideNotification() {
    if (myNotification != null) {
      myNotification.expire();
      // Clearing the field lets the next failed check create a fresh notification.
      myNotification = null;
    }
  }

  private void showNotification() {
    Notification notification = myNotification;
    // A live notification is kept rather than shown again; an expired one, for example closed
    // through one of its actions, gets replaced.
    if (notification != null && !notification.isExpired()) {
      return;
    }

    Notification fileIsAbsent =
      GoNotifications.getToolsIntegrationGroup().createNotification(GoBundle.message("go.notification.modules.file.is.absent.title"),
                                                                    NotificationType.WARNING);
    Collection<Module> modules = GoSdkUtil.getGoModules(myProject);
    // Create is offered only with exactly one Go module, where the target is unambiguous. The
    // collection is captured now, so the action uses the modules found when the notification was
    // shown.
    if (modules.size() == 1) {
      fileIsAbsent.addAction(new NotificationAction(GoBundle.message("go.notification.create.go.mod.file.action.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          Module module = ContainerUtil.getFirstItem(modules);
          // The module may have been disposed while the notification stayed visible.
          if (module != null && !module.isDisposed()) {
            try {
              // go.mod goes into the first content root; a module with no content roots gets no
              // file.
              VirtualFile contentRoot = ArrayUtil.getFirstElement(ModuleRootManager.getInstance(module).getContentRoots());
              if (contentRoot != null) {
                // Creating the file changes the VFS, so it must run in a write action; the new
                // go.mod also fires the listener above.
                VirtualFile modFile = WriteAction.compute(() -> VgoModuleBuilder.createGoModFile(module, contentRoot));
                FileEditorManager.getInstance(myProject).openFile(modFile, true);
              }
            }
            catch (IOException ignored) {
            }
          }
          // Expired whether or not creation succeeded, including when an IOException was
          // swallowed.
          notification.expire();
        }
      });
    }

    fileIsAbsent.addAction(new NotificationAction(GoBundle.message("go.notification.disable.go.modules.integration.action.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        // Guards against a click arriving after the project has closed.
        if (!myProject.isDisposed()) {
          VgoProjectSettings.getInstance(myProject).setIntegrationEnabled(false);
        }
        notification.expire();
      }
    });
    fileIsAbsent.notify(myProject);
    // Stored after notify so later checks treat it as live and do not show a second copy.
    myNotification = fileIsAbsent;
  }

  @Override
  public void dispose() {
    // Expires a still visible warning so it does not outlive this manager.
    hideNotification();
  }
}
