// Stand-in for the host: scopes built from directories.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class GlobalSearchScopesCore {
  /** The files in {@code directory} (and, with {@code withSubdirectories}, below it). */
  @NotNull
  public static GlobalSearchScope directoryScope(@NotNull Project project, @NotNull VirtualFile directory, boolean withSubdirectories) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        VirtualFile parent = file.getParent();
        if (!withSubdirectories) return directory.equals(parent);
        for (VirtualFile dir = parent; dir != null; dir = dir.getParent()) {
          if (dir.equals(directory)) return true;
        }
        return false;
      }
    };
  }
}
