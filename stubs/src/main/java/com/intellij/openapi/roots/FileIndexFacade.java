// Stand-in for the host: FileIndexFacade, the ProjectFileIndex questions asked of a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

@Service
public final class FileIndexFacade {
  private final Project myProject;

  public FileIndexFacade(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull FileIndexFacade getInstance(@NotNull Project project) {
    return project.getService(FileIndexFacade.class);
  }

  public boolean isInContent(@NotNull VirtualFile file) {
    return ProjectFileIndex.getInstance(myProject).isInContent(file);
  }

  public boolean isInLibrarySource(@NotNull VirtualFile file) {
    return ProjectFileIndex.getInstance(myProject).isInLibrarySource(file);
  }

  public boolean isExcludedFile(@NotNull VirtualFile file) {
    return ProjectFileIndex.getInstance(myProject).isExcluded(file);
  }
}
