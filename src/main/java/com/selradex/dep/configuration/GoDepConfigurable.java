/*
 * Plugs the dep settings page into the IDE settings framework: ConfigurableBase pairs the
 * project's settings object from getSettings with a new GoDepSettingsUI from createUi, and the
 * dialog-mode flag is passed on to that UI.
 */
package com.selradex.dep.configuration;

import com.selradex.dep.GoDepProjectSettings;
import com.intellij.openapi.options.ConfigurableBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;

public class GoDepConfigurable extends ConfigurableBase<GoDepSettingsUI, GoDepProjectSettings> {
  @NlsSafe
  private static final String DISPLAY_NAME = "Dep";

  private final Project myProject;
  private final boolean myDialogMode;

  public GoDepConfigurable(@NotNull Project project) {
    this(project, false);
  }

  public GoDepConfigurable(@NotNull Project project, boolean dialogMode) {
    // The base constructor receives the page id, the display name and the help topic.
    super("go.dep", DISPLAY_NAME, "Creating_a_project_with_dep_integration");
    myProject = project;
    myDialogMode = dialogMode;
  }

  @NotNull
  @Override
  protected GoDepProjectSettings getSettings() {
    return GoDepProjectSettings.getInstance(myProject);
  }

  @Override
  protected GoDepSettingsUI createUi() {
    return new GoDepSettingsUI(myProject, myDialogMode);
  }
}
