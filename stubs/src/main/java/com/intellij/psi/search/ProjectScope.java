// Stand-in for the host: the scopes of a project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ProjectScope {
  /** The project's own content. */
  @NotNull
  public static GlobalSearchScope getContentScope(@NotNull Project project) {
    return GlobalSearchScope.projectScope(project);
  }
}
