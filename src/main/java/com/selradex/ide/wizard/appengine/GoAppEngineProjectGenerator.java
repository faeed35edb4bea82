/*
 * Wizard entry that creates a Go App Engine project. Its name, logo and description come from
 * GoBundle and GoAppEngineIcons. The peer from createPeer edits GoNewAppEngineProjectSettings, the
 * same type doGenerateProject receives along with the project, base directory and module.
 * Generation first stores the whole-GOPATH indexing choice in the project's libraries service and
 * then hands off to GoAppEngineModuleBuilder.
 */
package com.selradex.ide.wizard.appengine;

import com.selradex.appengine.GoAppEngineIcons;
import com.selradex.appengine.wizard.GoAppEngineModuleBuilder;
import com.selradex.appengine.wizard.GoAppEngineProjectGeneratorPeer;
import com.selradex.appengine.wizard.GoNewAppEngineProjectSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoProjectLibrariesService;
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

public class GoAppEngineProjectGenerator extends GoProjectGenerator<GoNewAppEngineProjectSettings> {
  @Override
  public @NotNull @Nls String getName() {
    return GoBundle.message("go.app.engine.wizard.name");
  }

  @Nullable
  @Override
  public Icon getLogo() {
    return GoAppEngineIcons.ICON;
  }

  @Override
  public void doGenerateProject(@NotNull Project project,
                                @NotNull VirtualFile baseDir,
                                @NotNull GoNewAppEngineProjectSettings settings,
                                @NotNull Module module) {
    // Stores the user's indexing choice before the application is created, so the service already
    // holds it when the builder runs.
    GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(settings.indexEntireGoPath);
    // Passes the generator itself as the last argument, next to the project, module and base
    // directory.
    GoAppEngineModuleBuilder.createAppEngineApplication(project, module, baseDir, this);
  }

  @Override
  public @NotNull ValidationResult validate(@NotNull String baseDirPath) {
    // Every base directory path is accepted, since no check is made here.
    return ValidationResult.OK;
  }

  @Override
  public @NotNull ProjectGeneratorPeer<GoNewAppEngineProjectSettings> createPeer() {
    // A new peer is created on each call rather than cached.
    return new GoAppEngineProjectGeneratorPeer();
  }

  @Nullable
  @Override
  public String getDescription() {
    return GoBundle.message("go.app.engine.wizard.description");
  }
}
