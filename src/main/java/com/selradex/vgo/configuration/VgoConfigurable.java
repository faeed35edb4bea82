/*
 * Settings page that binds a VgoSettingsUI to the project's VgoProjectSettings service, with
 * ConfigurableBase moving values between them.
 */
package com.selradex.vgo.configuration;

import com.selradex.i18n.GoBundle;
import com.intellij.openapi.options.ConfigurableBase;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class VgoConfigurable extends ConfigurableBase<VgoSettingsUI, VgoProjectSettings> {
  private final @NotNull Project myProject;
  /**
   * Passed to the UI. The one-argument constructor uses false.
   */
  private final boolean myDialogMode;

  public VgoConfigurable(@NotNull Project project) {
    this(project, false);
  }

  public VgoConfigurable(@NotNull Project project, boolean dialogMode) {
    // Arguments are the configurable id, the localized display name and the help topic id.
    super("go.vgo", GoBundle.message("go.settings.modules.display.title"), "Create_a_project_with_go_modules_integration");
    myProject = project;
    myDialogMode = dialogMode;
  }

  @Override
  protected @NotNull VgoProjectSettings getSettings() {
    return VgoProjectSettings.getInstance(myProject);
  }

  @Override
  protected VgoSettingsUI createUi() {
    return new VgoSettingsUI(myProject, myDialogMode);
  }
}
