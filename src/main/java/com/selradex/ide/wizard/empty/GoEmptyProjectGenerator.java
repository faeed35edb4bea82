/*
 * Wizard entry for a plain Go project. Its name, logo and description come from GoBundle and
 * GoIcons, and the peer from createPeer edits GoNewEmptyProjectSettings. Generation does one thing
 * only: it copies the settings' whole-GOPATH indexing flag into the project's libraries service,
 * and this class creates no files or module content of its own.
 */
package com.selradex.ide.wizard.empty;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.wizard.GoEmptyProjectGeneratorPeer;
import com.selradex.wizard.GoNewEmptyProjectSettings;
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

public class GoEmptyProjectGenerator extends GoProjectGenerator<GoNewEmptyProjectSettings> {
  @Override
  public @NotNull @Nls String getName() {
    return GoBundle.message("go.wizard.name");
  }

  @Nullable
  @Override
  public Icon getLogo() {
    return GoIcons.ICON;
  }

  @Override
  public void doGenerateProject(@NotNull Project project,
                                @NotNull VirtualFile baseDir,
                                @NotNull GoNewEmptyProjectSettings settings,
                                @NotNull Module module) {
    // Unlike the Dep generator, this applies the user's choice. The base directory and module are
    // received but not used here.
    GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(settings.indexEntireGoPath);
  }

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // Validation accepts every base directory path.
    return ValidationResult.OK;
  }

  @Override
  public @NotNull ProjectGeneratorPeer<GoNewEmptyProjectSettings> createPeer() {
    // A fresh peer is returned on each call.
    return new GoEmptyProjectGeneratorPeer();
  }

  @Nullable
  @Override
  public String getDescription() {
    return GoBundle.message("go.wizard.description");
  }
}
