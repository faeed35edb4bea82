package com.selradex;

import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a change of what the project's Go libraries are made of (SDK, GOPATH, vendor
 * directories, modules) and lets everything computed from them be computed again.
 */
public final class GoLibrariesUtil {
  private GoLibrariesUtil() {
  }

  /**
   * Runs {@code change}, then drops what was derived from the old libraries, then runs
   * {@code afterChange}.
   */
  public static void updateLibraries(@NotNull Project project, @NotNull Runnable change, @Nullable Runnable afterChange) {
    change.run();
    if (!project.isDisposed()) {
      GoSdkService.getInstance(project).incModificationCount();
      GoUtil.cleanResolveCache(project);
    }
    if (afterChange != null) afterChange.run();
  }
}
