// Stand-in for the host: BackgroundTaskFilterFactory, makes the console filter (links in the output) of a file watcher's run.
package com.intellij.plugins.watcher.config;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BackgroundTaskFilterFactory {
  @Nullable Filter createFilter(@NotNull Project project, @NotNull VirtualFile sourceFile, @Nullable VirtualFile workingDir);
}
