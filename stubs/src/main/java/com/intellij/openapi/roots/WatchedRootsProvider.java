// Stand-in for the host: WatchedRootsProvider, an extension that names paths to watch for changes.
package com.intellij.openapi.roots;

import java.util.Set;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface WatchedRootsProvider {
  @NotNull Set<String> getRootsToWatch(@NotNull Project project);
}
