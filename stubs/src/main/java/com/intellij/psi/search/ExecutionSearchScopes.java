// Stand-in for the host: the scope a running program's output links into.
package com.intellij.psi.search;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExecutionSearchScopes {
  /** The project's content and libraries; this host has no per-module run scope. */
  @NotNull
  public static GlobalSearchScope executionScope(@NotNull Project project, @Nullable RunProfile runProfile) {
    return GlobalSearchScope.allScope(project);
  }
}
