/*
 * At application start-up, applies a series of settings changes, each guarded by
 * runOnceForApplication under its own property key, and records a first-run timestamp that gates
 * re-enabling tips. It also rebases certain user colour schemes onto the read-only light scheme
 * and schedules removal of a plain-text file association inside a write action. It subscribes to
 * project openings to give each non-default project a starting directory for the file chooser. All
 * persisted flags live in the application-wide PropertiesComponent, so the key strings decide
 * which stored flags the guards consult.
 */
package com.selradex.ide;

import com.selradex.go.GoGotoSuperHandler;
import com.selradex.go.GoInheritorsSearch;
import com.intellij.codeInsight.actions.LastRunReformatCodeOptionsProvider;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.ide.ApplicationInitializedListener;
import com.intellij.ide.GeneralSettings;
import com.intellij.ide.ui.UISettings;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl;
import com.intellij.openapi.editor.colors.impl.ReadOnlyColorsScheme;
import com.intellij.openapi.fileChooser.impl.FileChooserUtil;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.SystemProperties;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import static com.selradex.project.GoPluginInitialConfigurator.runOnceForApplication;

public class SelraDexInitialConfigurator implements ApplicationInitializedListener {
  /**
   * Keys stored in PropertiesComponent; changing a string changes which stored flag its guard
   * consults.
   */
  private static final String INITIAL_CFG_PROPERTY = "go.init.cfg.2";
  private static final String INITIAL_CFG_SET_FILE_TYPE_FOR_GO_MOD = "go.init.mod.file.type";
  private static final String INITIAL_CFG_LINE_MARKERS_PROPERTY = "go.init.cfg.line.markers";
  private static final String DEFAULT_REFORMAT_OPTIONS_SET = "go.optimizeImportsByDefault";

  /**
   * Holds the first-run time in milliseconds as a decimal string, written by daysSinceFirstRun.
   */
  private static final String FIRST_RUN_TIME_PROPERTY = "go.first.run.time";
  private static final String TIPS_WERE_ENABLED_ONCE_PROPERTY = "go.tips.were.enabled.once";
  private static final String SUGGEST_ALL_RC_WAS_ENABLED_ONCE_PROPERTY = "go.suggest.all.rc.was.enabled.once";
  private static final String TERMINAL_SHELL_COMMAND_HANDLING_WAS_DISABLED_ONCE_PROPERTY = "terminal.shell.command.handling.was.disabled.once";

  @SuppressWarnings("UnstableApiUsage")
  @Override
  public void componentsInitialized() {
    MessageBus bus = ApplicationManager.getApplication().getMessageBus();
    PropertiesComponent propertiesComponent = PropertiesComponent.getInstance();
    UISettings ui = UISettings.getInstance();
    GeneralSettings general = GeneralSettings.getInstance();

    // This call also records the first-run time on the very first start, so days is 0 then and the
    // tips block is skipped.
    long days = daysSinceFirstRun(propertiesComponent);
    // Enable tips for long-term users even after we disabled them by default.
    if (days > 2) {
      runOnceForApplication(TIPS_WERE_ENABLED_ONCE_PROPERTY, () -> general.setShowTipsOnStartup(true));
    }
    runOnceForApplication(SUGGEST_ALL_RC_WAS_ENABLED_ONCE_PROPERTY, () -> {
      Registry.get("suggest.all.run.configurations.from.context").setValue(true);
    });

    convertOldColorSchemes();

    // Drop the plain text association of go.mod files once.
    if (propertiesComponent.getBoolean(INITIAL_CFG_SET_FILE_TYPE_FOR_GO_MOD)) {
      // The change runs later on the event thread inside a write action, since altering file type
      // associations needs write access; the flag is cleared in the same action, so a later start
      // finds it unset and skips this.
      ApplicationManager.getApplication().invokeLater(
        () -> WriteAction.run(() -> {
          propertiesComponent.unsetValue(INITIAL_CFG_SET_FILE_TYPE_FOR_GO_MOD);
          FileTypeManager.getInstance().removeAssociation(FileTypes.PLAIN_TEXT, new ExactFileNameMatcher("go.mod"));
        })
      );
    }

    // On a fresh install this turns tips off; the days check above can later turn them back on
    // under a separate key.
    runOnceForApplication(INITIAL_CFG_PROPERTY, () -> {
      ui.setShowDirectoryForNonUniqueFilenames(true);
      general.setShowTipsOnStartup(false);
      general.setConfirmExit(false);
    });

    runOnceForApplication(INITIAL_CFG_LINE_MARKERS_PROPERTY, () -> {
      LineMarkerSettings lms = LineMarkerSettings.getSettings();
      lms.setEnabled(new GoInheritorsSearch.GoInheritorMarkerProvider(), true);
      lms.setEnabled(new GoGotoSuperHandler.GoSuperMarkerProvider(), true);
    });

    // The connection has no disposable and is never disconnected here, so the listener lives as
    // long as the application.
    bus.connect().subscribe(ProjectManager.TOPIC, new ProjectManagerListener() {
      @Override
      public void projectOpened(@NotNull Project project) {
        if (project.isDefault()) return;
        // Seeds the file chooser's last location with the user's home directory only when none is
        // stored; the default project is skipped above.
        if (FileChooserUtil.getLastOpenedFile(project) == null) FileChooserUtil.setLastOpenedFile(project, Paths.get(SystemProperties.getUserHome()));
      }
    });

    // Enable Reformat/Optimize Imports By Default
    runOnceForApplication(DEFAULT_REFORMAT_OPTIONS_SET, () -> {
      // The provider is built on the same PropertiesComponent, so both saved states go into that
      // application-wide store.
      LastRunReformatCodeOptionsProvider reformatCodeOptions = new LastRunReformatCodeOptionsProvider(propertiesComponent);
      reformatCodeOptions.saveOptimizeImportsState(true);
      reformatCodeOptions.saveCodeCleanupState(true);
    });

    // Disable terminal shell command handling once.
    runOnceForApplication(TERMINAL_SHELL_COMMAND_HANDLING_WAS_DISABLED_ONCE_PROPERTY, () -> {
      Experiments.getInstance().setFeatureEnabled("terminal.shell.command.handling", false);
    });
  }

  /**
   * Re-parents user-editable colour schemes from two older release lines, whose parent is the
   * scheme named Default, onto the read-only light scheme and marks them for saving.
   */
  private static void convertOldColorSchemes() {
    EditorColorsManager editorColorsManager = EditorColorsManager.getInstance();
    EditorColorsScheme lightScheme = editorColorsManager.getScheme("IntelliJ Light");
    // Does nothing unless the light scheme is a read-only scheme; the instanceof check also fails
    // on null.
    if (!(lightScheme instanceof ReadOnlyColorsScheme)) return;

    for (EditorColorsScheme scheme : editorColorsManager.getAllSchemes()) {
      // Only editable EditorColorsSchemeImpl instances can be re-parented, so read-only and other
      // scheme kinds are skipped.
      if (!(scheme instanceof EditorColorsSchemeImpl) || ((EditorColorsSchemeImpl)scheme).isReadOnly()) continue;

      String ide = scheme.getMetaProperties().getProperty("ide");
      String ideVersion = scheme.getMetaProperties().getProperty("ideVersion");
      // Both meta properties must be present and the ide value must match exactly; a scheme
      // without ideVersion is left alone.
      if (!"GoLand".equals(ide) || ideVersion == null) continue;
      // Prefix matching accepts any build of the two listed lines, e.g. 2019.3.1 passes.
      if (!ideVersion.startsWith("2019.2") && !ideVersion.startsWith("2019.3")) continue;

      EditorColorsScheme parentScheme = ((EditorColorsSchemeImpl)scheme).getParentScheme();
      // A missing parent or one with any other name is skipped, so schemes based on another parent
      // stay as they are.
      if (parentScheme == null || !"Default".equals(parentScheme.getName())) continue;

      ((EditorColorsSchemeImpl)scheme).setParent(lightScheme);
      ((EditorColorsSchemeImpl)scheme).setSaveNeeded(true);
    }
  }

  /**
   * Returns whole days since the stored first-run time, storing the current time on the first
   * call.
   */
  private static long daysSinceFirstRun(@NotNull PropertiesComponent propertiesComponent) {
    // When unset, the current time is the default, so the first call yields 0 days.
    long firstRunTime = propertiesComponent.getLong(FIRST_RUN_TIME_PROPERTY, System.currentTimeMillis());
    // Persisting the value just used keeps later calls counting from this moment.
    if (!propertiesComponent.isValueSet(FIRST_RUN_TIME_PROPERTY)) propertiesComponent.setValue(FIRST_RUN_TIME_PROPERTY, Long.toString(firstRunTime));
    // toDays truncates, e.g. 2.9 days of milliseconds gives 2.
    return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstRunTime);
  }
}
