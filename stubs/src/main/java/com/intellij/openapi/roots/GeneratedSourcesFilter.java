// Stand-in for the host: GeneratedSourcesFilter, an extension that tells generated source files.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GeneratedSourcesFilter {
  public abstract boolean isGeneratedSource(@NotNull VirtualFile file, @NotNull Project project);

  /** The note shown over an editor of a generated file, or null for the default one. */
  public @Nullable String getNotificationText(@NotNull VirtualFile file, @NotNull Project project) {
    return null;
  }
}
