// Stand-in for the host: DirectoryProjectGenerator, fills a new project's folder from wizard settings.
package com.intellij.platform;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface DirectoryProjectGenerator<T> {
  @Nls @NotNull String getName();

  @Nullable Icon getLogo();

  default @Nls @Nullable String getDescription() {
    return null;
  }

  /** Whether a project can be made in the directory. */
  @NotNull ValidationResult validate(@NotNull String baseDirPath);

  /** The settings page of the wizard for this kind of project. */
  @NotNull ProjectGeneratorPeer<T> createPeer();

  void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings, @NotNull Module module);
}
