// Stand-in for the host: ProjectRootsUtil, facts about project directories.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

public final class ProjectRootsUtil {
  private ProjectRootsUtil() {
  }

  /** Whether the directory is the base directory of its project. */
  public static boolean isProjectHome(@NotNull PsiDirectory directory) {
    VirtualFile file = directory.getVirtualFile();
    String basePath = directory.getProject().getBasePath();
    return file != null && basePath != null && basePath.equals(file.getPath());
  }
}
