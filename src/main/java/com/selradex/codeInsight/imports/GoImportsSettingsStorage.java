/*
 * A project service that saves the import settings to go.imports.xml and, on first load, moves
 * older import-related values into the Go code style settings. getState persists the same object
 * that getSettings hands out, so edits made through GoImportsSettings are saved with it. loadState
 * swaps in the loaded object and then runs the migration. A project-level flag stops the migration
 * from running twice. When the project shares an IDE scheme, a second flag keyed by scheme name
 * keeps two projects from migrating into the same scheme. If that scheme already differs from the
 * project's old values, an information notification offers to open the code style settings or to
 * stop showing the notice.
 */
package com.selradex.codeInsight.imports;

import com.selradex.GoNotifications;
import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoUnsortedImportInspection;
import com.intellij.application.options.CodeStyle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleScheme;
import com.intellij.psi.codeStyle.CodeStyleSchemes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

@State(name = "GoImports", storages = @Storage("go.imports.xml"))
public final class GoImportsSettingsStorage implements PersistentStateComponent<GoObsoleteImportsSettings> {
  private static final Logger LOG = Logger.getInstance(GoImportsSettingsStorage.class);
  @NonNls private static final String PROJECT_SETTINGS_MIGRATED = "go.import.settings.migrated";
  @NonNls private static final String IDE_SCHEME_MIGRATED_PREFIX = "go.import.settings.migrated.";
  @NonNls private static final String SHOW_OBSOLETE_SETTINGS_NOTIFICATION = "go.show.obsolete.import.settings.notification";

  private final Project myProject;
  /**
   * Returned both as persisted state and as GoImportsSettings, so this type must extend
   * GoImportsSettings; loadState replaces the default instance.
   */
  private GoObsoleteImportsSettings mySettings = new GoObsoleteImportsSettings(); 

  public GoImportsSettingsStorage(@NotNull Project project) {
    myProject = project;
  }

  public static GoImportsSettingsStorage getInstance(Project project) {
    return project.getService(GoImportsSettingsStorage.class);
  }

  @Nullable
  @Override
  public GoObsoleteImportsSettings getState() {
    return mySettings;
  }

  public GoImportsSettings getSettings() {
    return mySettings;
  }

  @Override
  public void loadState(@NotNull GoObsoleteImportsSettings state) {
    mySettings = state;
    migrateCodeStyleSettings(state);
  }

  @Override
  public void noStateLoaded() {
    // With no stored file there are no old values to move, so the project is marked as migrated
    // right away.
    setImportSettingsMigrated(myProject);
  }

  private void migrateCodeStyleSettings(@NotNull GoObsoleteImportsSettings state) {
    // The project flag is persisted, so once it is set no later load migrates or notifies again.
    if (isImportSettingsMigrated(myProject)) return;

    GoCodeStyleSettings codeStyle = CodeStyle.getSettings(myProject).getCustomSettings(GoCodeStyleSettings.class);
    GoObsoleteImportsSettings.MigrationResult migrationResult;

    // A project-specific code style receives the old values directly, and no scheme flag is
    // involved.
    if (CodeStyle.usesOwnSettings(myProject)) {
      migrationResult = state.migrateToCodeStyle(codeStyle);
    }
    else {
      CodeStyleScheme scheme = CodeStyleSchemes.getInstance().getCurrentScheme();
      // Another project already wrote into this shared scheme. Nothing is overwritten; the
      // comparison only decides between NOT_NEEDED and REJECTED.
      if (isImportSettingsMigrated(scheme)) {
        migrationResult = state.sameSettingsAs(codeStyle) ? GoObsoleteImportsSettings.MigrationResult.NOT_NEEDED
                                                          : GoObsoleteImportsSettings.MigrationResult.REJECTED;
      }
      else {
        migrationResult = state.migrateToCodeStyle(codeStyle);
        // Marked right after migrating so that other projects sharing this scheme take the branch
        // above.
        setImportSettingsMigrated(scheme);
      }
    }

    LOG.debug("Obsolete imports code style settings migration result: " + migrationResult);

    // Set whatever the result, so a REJECTED notice appears at most once per project.
    setImportSettingsMigrated(myProject);

    if (migrationResult == GoObsoleteImportsSettings.MigrationResult.REJECTED &&
        !CodeStyle.usesOwnSettings(myProject) &&
        isNotificationEnabled()) {
      Notification notification = GoNotifications.getGeneralGroup().createNotification(
        GoBundle.message("go.notification.obsolete.imports.code.style.detected.title"), NotificationType.INFORMATION);

      notification.addAction(new NotificationAction(GoBundle.message("go.notification.review.code.style.settings.action.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          // The user may click long after the notification was shown, when the project could
          // already be closed.
          if (myProject.isDisposed()) return;
          notification.expire();
          GoUnsortedImportInspection.openImportCodeStyleSettings(myProject);
        }
      });

      notification.addAction(new NotificationAction(GoBundle.message("go.notification.do.not.show.action.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
          if (myProject.isDisposed()) return;
          notification.expire();
          disableNotification();
        }
      });

      notification.notify(myProject);
    }
  }

  private static boolean isNotificationEnabled() {
    // The setting is stored at application level and defaults to true when absent, so choosing "do
    // not show" silences the notice for every project.
    return PropertiesComponent.getInstance().getBoolean(SHOW_OBSOLETE_SETTINGS_NOTIFICATION, true);
  }

  private static void disableNotification() {
    PropertiesComponent.getInstance().setValue(SHOW_OBSOLETE_SETTINGS_NOTIFICATION, "false");
  }

  public static boolean isImportSettingsMigrated(@NotNull Project project) {
    // Stored per project; getBoolean without a default reads an absent key as false, so a new
    // project counts as not migrated.
    return PropertiesComponent.getInstance(project).getBoolean(GoImportsSettingsStorage.PROJECT_SETTINGS_MIGRATED);
  }

  private static void setImportSettingsMigrated(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(GoImportsSettingsStorage.PROJECT_SETTINGS_MIGRATED, "true");
  }

  private static boolean isImportSettingsMigrated(@NotNull CodeStyleScheme scheme) {
    // Stored at application level and keyed by scheme name, so each named scheme has its own mark.
    return PropertiesComponent.getInstance().getBoolean(getSchemeMigratedKey(scheme));
  }

  private static void setImportSettingsMigrated(@NotNull CodeStyleScheme scheme) {
    PropertiesComponent.getInstance().setValue(getSchemeMigratedKey(scheme), true);
  }

  private static String getSchemeMigratedKey(@NotNull CodeStyleScheme scheme) {
    // For a scheme named Default the key becomes "go.import.settings.migrated.Default".
    return IDE_SCHEME_MIGRATED_PREFIX + scheme.getName();
  }

  @TestOnly
  public static void resetProjectMigratedMark(@NotNull Project project) {
    // Clearing the mark lets the next loadState run the migration again.
    PropertiesComponent.getInstance(project).unsetValue(PROJECT_SETTINGS_MIGRATED);
  }

  @TestOnly
  public static void resetIdeSchemeMigratedMark(@NotNull CodeStyleScheme scheme) {
    PropertiesComponent.getInstance().unsetValue(getSchemeMigratedKey(scheme));
  }
}
