/*
 * Wizard entry for a Go project set up with Dep. Its name is a fixed string, while its description
 * comes from GoBundle. The peer from createPeer edits GoNewDepProjectSettings, which
 * doGenerateProject passes on to GoDepModuleBuilder. Unlike the empty and App Engine generators,
 * it reads no indexing choice from its settings and always turns whole-GOPATH indexing off before
 * the module is set up.
 */
package com.selradex.ide.wizard.dep;

import com.selradex.GoIcons;
import com.selradex.dep.GoDepModuleBuilder;
import com.selradex.dep.GoDepProjectGeneratorPeer;
import com.selradex.dep.GoNewDepProjectSettings;
import com.selradex.i18n.GoBundle;
import com.selradex.project.GoProjectLibrariesService;
import com.selradex.wizard.GoProjectGenerator;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDepProjectGenerator extends GoProjectGenerator<GoNewDepProjectSettings> {
  /**
   * Marked NlsSafe so the tool name can be shown as is, without translation.
   */
  @NlsSafe private static final String NAME = "Dep";

  @Override
  public @NotNull @Nls String getName() {
    return NAME;
  }

  @Nullable
  @Override
  public Icon getLogo() {
    return GoIcons.DEP;
  }

  @Override
  public void doGenerateProject(@NotNull Project project,
                                @NotNull VirtualFile baseDir,
                                @NotNull GoNewDepProjectSettings settings,
                                @NotNull Module module) {
    // This is false regardless of the settings, and it is set before the builder call so the
    // service already holds it.
    GoProjectLibrariesService.getInstance(project).setIndexEntireGopath(false);
    GoDepModuleBuilder.depModuleCreated(module, settings, true);
  }

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // Any base directory path passes validation.
    return ValidationResult.OK;
  }

  @Override
  public @NotNull ProjectGeneratorPeer<GoNewDepProjectSettings> createPeer() {
    return new GoDepProjectGeneratorPeer();
  }

  @Nullable
  @Override
  public String getDescription() {
    return GoBundle.message("go.dep.wizard.description");
  }
}
