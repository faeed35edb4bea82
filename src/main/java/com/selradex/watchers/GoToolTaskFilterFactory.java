/*
 * Supplies the file-watcher console filter for Go tool tasks. It returns a GoConsoleFilter only
 * when GoSdkService reports the source file's module as a Go module, and otherwise returns null so
 * that no filter is attached.
 */
package com.selradex.watchers;

import com.selradex.execution.GoConsoleFilter;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.execution.filters.Filter;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.config.BackgroundTaskFilterFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoToolTaskFilterFactory implements BackgroundTaskFilterFactory {

  @Nullable
  @Override
  public Filter createFilter(@NotNull Project project, @NotNull VirtualFile sourceFile, @Nullable VirtualFile workingDir) {
    GoSdkService sdkService = GoSdkService.getInstance(project);
    Module module = GoUtil.module(project, sourceFile);
    if (sdkService != null && sdkService.isGoModule(module)) {
      // A working directory that is null or is not a directory is passed on as a null URL.
      String workingDirectoryUrl = workingDir != null && workingDir.isDirectory() ? workingDir.getUrl() : null;
      return new GoConsoleFilter(project, module, workingDirectoryUrl);
    }
    return null;
  }
}
