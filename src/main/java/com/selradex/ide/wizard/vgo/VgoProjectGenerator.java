/*
 * Supplies a new-project wizard entry for Go modules. Its name, icon and description come from the
 * message bundle. Generating a project first turns off whole-GOPATH indexing, then passes the
 * module, the settings and the base directory path to the module builder. Validation accepts any
 * path, and the settings form comes from a peer object.
 */
package com.selradex.ide.wizard.vgo;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.vgo.wizard.VgoModuleBuilder;
import com.selradex.vgo.wizard.VgoNewProjectSettings;
import com.selradex.vgo.wizard.VgoProjectGeneratorPeer;
import com.selradex.wizard.GoProjectGenerator;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoProjectGenerator extends GoProjectGenerator<VgoNewProjectSettings> {
  @Nls
  @NotNull
  @Override
  public String getName() {
    return GoBundle.message("go.modules.wizard.name");
  }

  @Nullable
  @Override
  public Icon getLogo() {
    return GoIcons.ICON;
  }

  @Nullable
  @Override
  public String getDescription() {
    return GoBundle.message("go.modules.wizard.description");
  }

  @Override
  public void doGenerateProject(@NotNull Project project,
                                @NotNull VirtualFile baseDir,
                                @NotNull VgoNewProjectSettings settings,
                                @NotNull Module module) {
    // Set before the module builder runs, so this library setting is already in place when the
    // module is configured.
    GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(false);
    // Passes the base directory as a path string rather than as the VirtualFile.
    VgoModuleBuilder.vgoModuleCreated(module, settings, true, baseDir.getPath());
  }

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // The path is never inspected, so every base directory, including an empty path, passes here.
    return ValidationResult.OK;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  @Override
  public ProjectGeneratorPeer<VgoNewProjectSettings> createPeer() {
    // The raw cast lets the peer be returned as one typed for these settings, which is why the
    // unchecked warning is suppressed.
    return (ProjectGeneratorPeer) new VgoProjectGeneratorPeer();
  }
}
