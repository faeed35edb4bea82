/*
 * Runs after the project is initialized, through GoPluginInitialConfigurator.runOnceFor with the
 * CHECK_PERFORMED key. It looks for an enabled file watcher named "go fmt" or "goimports". If one
 * is found, it asks GoFormatOnSaveAdvertiser to show an information notification whose action
 * opens the File Watchers settings page.
 */
package com.selradex.watchers;

import com.selradex.GoNotifications;
import com.selradex.formatter.settings.GoFormatOnSaveAdvertiser;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoPluginInitialConfigurator;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Pair;
import com.intellij.plugins.watcher.config.WatchersConfigurable;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoWatchersInitialConfigurator implements StartupActivity.Background {
  private static final String CHECK_PERFORMED = "go.watchers.conflict.with.on.save.actions.check.performed";

  /**
   * Task names are matched exactly against these two strings, so a watcher under any other name is
   * not counted.
   */
  private static final Set<String> FORMATTING_TASKS = Set.of("go fmt", "goimports");

  @Override
  public void runActivity(@NotNull Project project) {
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> GoPluginInitialConfigurator.runOnceFor(project, CHECK_PERFORMED, () -> {
      List<Pair<TaskOptions, Boolean>> tasks = ProjectTasksOptions.getInstance(project).getTasks();
      // Only pairs whose Boolean flag is true are checked, and a single matching name is enough to
      // set the result.
      boolean projectHasFormattingWatcher = tasks.stream()
        .filter(pair -> pair.second)
        .map(pair -> pair.first)
        .anyMatch(task -> FORMATTING_TASKS.contains(task.getName()));

      if (!projectHasFormattingWatcher) return;

      // The notification is handed over as a supplier rather than built here, so the advertiser
      // decides whether to create it.
      GoFormatOnSaveAdvertiser.advertise(project, 
        () -> GoNotifications.getGeneralGroup()
    .createNotification(GoBundle.message("go.format.on.save.advertiser.notification.title"),
      GoBundle.message("go.format.on.save.advertiser.for.watchers.notification.content"), NotificationType.INFORMATION)
    .addAction(NotificationAction.createSimple(
      GoBundle.message("go.format.on.save.advertiser.edit.file.watchers.action.text"), () -> showSettings(project)))
      );
    }));
  }

  /**
   * Opens the settings dialog on the File Watchers configurable; the notification action calls
   * this.
   */
  private static void showSettings(@Nullable Project project) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, WatchersConfigurable.class);
  }
}
