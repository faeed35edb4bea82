/*
 * Connects the project's GoSdkService to a GoSdkSettingUI form on the GOROOT page, and
 * ConfigurableBase drives reset, isModified and apply between the two. The dialog-mode flag is
 * only passed on to the form, and the one-argument constructor sets it to false.
 */
package com.selradex.configuration;

import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.options.ConfigurableBase;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoSdkConfigurable extends ConfigurableBase<GoSdkSettingUI, GoSdkService> {
  private static final String DISPLAY_NAME = "GOROOT";
  private final boolean myDialogMode;
  private final Project myProject;

  public GoSdkConfigurable(@NotNull Project project) {
    this(project, false);
  }

  public GoSdkConfigurable(@NotNull Project project, boolean dialogMode) {
    super("go.sdk", DISPLAY_NAME, "Configuring_GOROOT_and_GOPATH");
    myProject = project;
    myDialogMode = dialogMode;
  }

  @NotNull
  @Override
  protected GoSdkService getSettings() {
    // Looked up on each call, so the form always edits the SDK service of myProject.
    return GoSdkService.getInstance(myProject);
  }

  @Override
  protected GoSdkSettingUI createUi() {
    return new GoSdkSettingUI(myProject, myDialogMode);
  }
}
