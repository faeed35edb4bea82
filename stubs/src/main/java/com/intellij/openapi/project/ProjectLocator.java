// Stand-in for the host: ProjectLocator, finds the open project that a file belongs to.
package com.intellij.openapi.project;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectLocator {
  private static final ProjectLocator INSTANCE = new ProjectLocator();

  public static @NotNull ProjectLocator getInstance() {
    return INSTANCE;
  }

  /** The open project whose content holds the file, else one whose base directory does. */
  public @Nullable Project guessProjectForFile(@Nullable VirtualFile file) {
    if (file == null) return null;
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    for (Project project : projects) {
      if (ProjectFileIndex.getInstance(project).isInContent(file)) return project;
    }
    for (Project project : projects) {
      String basePath = project.getBasePath();
      VirtualFile baseDir = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
      if (baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false)) return project;
    }
    return null;
  }
}
