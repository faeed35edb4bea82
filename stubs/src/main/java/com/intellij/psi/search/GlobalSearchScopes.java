// Stand-in for the host: scopes built from several directories.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class GlobalSearchScopes extends GlobalSearchScopesCore {
  @NotNull
  public static GlobalSearchScope directoriesScope(@NotNull Project project, boolean withSubdirectories,
                                                   VirtualFile @NotNull ... directories) {
    GlobalSearchScope[] scopes = new GlobalSearchScope[directories.length];
    for (int i = 0; i < directories.length; i++) {
      scopes[i] = directoryScope(project, directories[i], withSubdirectories);
    }
    return GlobalSearchScope.union(scopes);
  }
}
