// Stand-in for the host: ProjectUtil, project helpers.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** The project's base directory, or else the first content root of its modules. */
  public static @Nullable VirtualFile guessProjectDir(@NotNull Project project) {
    String basePath = project.getBasePath();
    if (basePath != null) {
      VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(basePath);
      if (dir != null) return dir;
    }
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
      if (roots.length > 0) return roots[0];
    }
    return null;
  }
}
