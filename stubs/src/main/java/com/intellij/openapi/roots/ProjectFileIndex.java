// Stand-in for the host: ProjectFileIndex, tells where a file belongs in a project (content, library, excluded).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProjectFileIndex {
  final class SERVICE {
    private SERVICE() {
    }

    public static @NotNull ProjectFileIndex getInstance(@NotNull Project project) {
      return ProjectFileIndex.getInstance(project);
    }
  }

  static @NotNull ProjectFileIndex getInstance(@NotNull Project project) {
    return project.getService(ProjectFileIndex.class);
  }

  boolean isInContent(@NotNull VirtualFile file);

  boolean isInLibrary(@NotNull VirtualFile file);

  boolean isInLibrarySource(@NotNull VirtualFile file);

  boolean isExcluded(@NotNull VirtualFile file);

  @Nullable Module getModuleForFile(@NotNull VirtualFile file);

  @Nullable Module getModuleForFile(@NotNull VirtualFile file, boolean honorExclusion);

  @Nullable VirtualFile getContentRootForFile(@NotNull VirtualFile file);
}
