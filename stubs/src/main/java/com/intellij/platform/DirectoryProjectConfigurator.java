// Stand-in for the host: DirectoryProjectConfigurator, an extension that sets up a folder opened as a project.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface DirectoryProjectConfigurator {
  default boolean isEdtRequired() {
    return true;
  }

  void configureProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull Ref<Module> moduleRef,
                        boolean isProjectCreatedWithWizard);
}
