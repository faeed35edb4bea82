/*
 * Shows a notification about format on save for Go files, with one action that opens the Actions
 * on Save settings and one that turns the notification off. A "do not show again" flag in
 * application-level PropertiesComponent is checked first. Otherwise the remaining checks run in a
 * non-blocking read action once indexing has finished, inside
 * GoPluginInitialConfigurator.runOnceFor under the FIRED key. The notification appears only if the
 * project contains Go files and format on save is enabled with Go selected.
 */
package com.selradex.formatter.settings;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoPluginInitialConfigurator;
import com.intellij.codeInsight.actions.onSave.FormatOnSaveOptions;
import com.intellij.ide.actionsOnSave.ActionsOnSaveConfigurable;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.concurrency.NonUrgentExecutor;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFormatOnSaveAdvertiser {
  private static final String FIRED = "go.format.on.save.advertiser.fired";
  private static final String DO_NOT_SHOW_AGAIN = "go.format.on.save.advertiser.do.not.show.again";

  public static void advertise(@NotNull Project project,
                               @NotNull Supplier<? extends Notification> notificationSupplier) {
    // PropertiesComponent.getInstance() is application-wide, so choosing "do not show" suppresses
    // the notification in every project.
    if (PropertiesComponent.getInstance().isTrueValue(DO_NOT_SHOW_AGAIN)) {
      return;
    }

    // inSmartMode delays the task until indexes are ready, which FileTypeIndex needs, and
    // NonUrgentExecutor keeps the work off the UI thread.
    ReadAction.nonBlocking(() -> GoPluginInitialConfigurator.runOnceFor(project, FIRED, () -> {
        // Only if there really are Go files...
        if (!FileTypeIndex.containsFileOfType(GoFileType.INSTANCE, GlobalSearchScope.projectScope(project))) {
          return;
        }

        // Only if Go files are configured to be formatted
        FormatOnSaveOptions formatOnSaveOptions = FormatOnSaveOptions.getInstance(project);
        if (!formatOnSaveOptions.isRunOnSaveEnabled() || !formatOnSaveOptions.isFileTypeSelected(GoFileType.INSTANCE)) {
          return;
        }

        Notification notification = notificationSupplier.get();
        // The supplier may return null, and then nothing is shown.
        if (notification == null) {
          return;
        }

        // The settings action leaves the notification open; the expiring action closes it and
        // records the flag.
        notification.addAction(NotificationAction.createSimple(
          GoBundle.message("go.format.on.save.advertiser.edit.actions.on.save.action.text"),
          () -> showActionsOnSaveSettings(project)
        )).addAction(NotificationAction.createSimpleExpiring(
          GoBundle.message("go.notification.do.not.show.action.text"),
          GoFormatOnSaveAdvertiser::doNotShowAgain
        )).notify(project);
      })).inSmartMode(project).submit(NonUrgentExecutor.getInstance());
  }

  /**
   * Project may be null; the dialog then opens without a project.
   */
  public static void showActionsOnSaveSettings(@Nullable Project project) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, ActionsOnSaveConfigurable.class);
  }

  private static void doNotShowAgain() {
    PropertiesComponent.getInstance().setValue(DO_NOT_SHOW_AGAIN, true);
  }
}
