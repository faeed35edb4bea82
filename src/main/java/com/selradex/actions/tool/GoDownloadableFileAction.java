/*
 * Offers to install a missing Go tool in two ways: as an action built from a display text, an
 * optional module and an import path, and as a warning notification whose button runs the same
 * install. Both hand the import path, with "@latest" appended, to GoGetPackageUtil.installTool,
 * and both skip the call once the project is disposed.
 */
package com.selradex.actions.tool;

import com.selradex.GoNotifications;
import com.selradex.util.GoGetPackageUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installs a Go tool into GOPATH/bin with the go tool ({@code go install path@latest}, or
 * {@code go get} for SDKs before 1.16).
 */
public class GoDownloadableFileAction extends DumbAwareAction {
  @NotNull private final String myImportPath;
  /**
   * May be null; it is passed to the install call unchanged.
   */
  @Nullable private final Module myModule;

  public GoDownloadableFileAction(@NotNull @Nls String text, @Nullable Module module, @NotNull String importPath) {
    super(text);
    myModule = module;
    myImportPath = importPath;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null && !project.isDisposed()) {
      // A missing or closed project makes the action do nothing, with no message.
      GoGetPackageUtil.installTool(project, myModule, myImportPath + "@latest");
    }
  }

  /**
   * Tells that the tool (an executable found in GOPATH/bin) is missing, with an action that
   * installs it from the given import path.
   */
  public static void showDownloadToolNotification(@NotNull Project project,
                                                  @Nullable Module module,
                                                  @NotNull @Nls String title,
                                                  @NotNull String executableName,
                                                  @NotNull String importPath) {
    // The text names both the executable and the import path, so the user can see what the button
    // will fetch.
    Notification notification = GoNotifications.getToolsIntegrationGroup()
      .createNotification(title, executableName + " is not found in GOPATH/bin; it can be installed from " + importPath,
                          NotificationType.WARNING);
    notification.addAction(new NotificationAction("Install " + executableName) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification n) {
        // Expiring first hides the notification, so the button is not offered again after one
        // click.
        n.expire();
        // The project was captured when the notification was built and may have been closed by the
        // time of the click, hence the check here.
        if (!project.isDisposed()) GoGetPackageUtil.installTool(project, module, importPath + "@latest");
      }
    });
    notification.notify(project);
  }
}
