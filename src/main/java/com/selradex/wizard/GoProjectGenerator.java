/*
 * Creates a project in a fixed order: the chosen SDK is applied first, then the subclass fills the
 * base directory through doGenerateProject, and last the project-setup-finished event is fired.
 * Because generateProject is final, subclasses cannot reorder or skip these steps.
 */
package com.selradex.wizard;

import com.selradex.project.GoModuleSettings;
import com.selradex.project.GoProjectLifecycle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoProjectGenerator<T extends GoNewProjectSettings> implements DirectoryProjectGenerator<T> {

  @Override
  public final void generateProject(@NotNull Project project,
                                    @NotNull VirtualFile baseDir,
                                    @NotNull T settings,
                                    @NotNull Module module) {
    // Runs before doGenerateProject, so the project SDK and Go support are already set when the
    // subclass code runs.
    setupSdk(project, module, settings);
    doGenerateProject(project, baseDir, settings, module);
    GoProjectLifecycle.fireProjectSetupFinishEvent(project);
  }

  private static void setupSdk(@NotNull Project project,
                               @NotNull Module module,
                               @NotNull GoNewProjectSettings settings) {
    // GoSdk.NULL means no SDK was picked, as when getSdkFromCombo had no combo; in that case
    // neither the SDK nor Go support is changed.
    if (settings.sdk != GoSdk.NULL) {
      GoSdkService.getInstance(project).setSdk(settings.sdk);
      GoModuleSettings.getInstance(module).setGoSupportEnabled(true);
    }
  }

  protected abstract void doGenerateProject(@NotNull Project project,
                                            @NotNull VirtualFile baseDir,
                                            @NotNull T settings,
                                            @NotNull Module module);

  @Nullable
  public abstract String getDescription();
}
