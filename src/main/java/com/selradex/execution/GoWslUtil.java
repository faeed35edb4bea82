/*
 * Static helpers decide whether a Go SDK, a file, a module or a project path lives inside a WSL
 * distribution by resolving Windows UNC paths to distributions. They also turn the distribution's
 * GOPATH into Windows file URLs and build target settings for Linux. They return a localized error
 * when a project and its SDK sit in different environments. Reading the WSL user home is wrapped
 * in a cancellable progress task.
 */
package com.selradex.execution;

import com.selradex.i18n.GoBundle;
import com.selradex.project.GoBuildTargetSettings;
import com.selradex.sdk.GoBasedSdk;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.download.GoBasedDownloadingSdk;
import com.intellij.execution.Platform;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslDistributionManager;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.net.MalformedURLException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoWslUtil {
  /**
   * Resolves the distribution from the SDK executable's path; the result is null when there is no
   * SDK, no executable, or the path is not a WSL UNC path.
   */
  public static @Nullable WSLDistribution getWsl(@Nullable GoBasedSdk sdk) {
    VirtualFile executable = sdk != null ? sdk.getExecutable() : null;
    return executable != null ? WslPath.getDistributionByWindowsUncPath(executable.getPath()) : null;
  }

  public static boolean isInWsl(@NotNull GoSdk sdk) {
    return isInWsl(sdk.getExecutable());
  }

  public static boolean isInWsl(@Nullable VirtualFile file) {
    return file != null && WslDistributionManager.isWslPath(file.getPath());
  }

  public static boolean hasSourcesInWsl(@NotNull Module module) {
    // True as soon as any one content root is a WSL path, even if other roots are on Windows.
    return ContainerUtil.exists(ModuleRootManager.getInstance(module).getContentRoots(), GoWslUtil::isInWsl);
  }

  public static @Nullable WSLDistribution getWsl(@Nullable Project project) {
    return project != null ? getWsl(project.getBasePath()) : null;
  }

  public static @Nullable WSLDistribution getWsl(@Nullable String path) {
    return path != null ? WslPath.getDistributionByWindowsUncPath(path) : null;
  }

  /**
   * Content roots outside WSL are dropped by addIfNotNull. getOnlyItem returns a distribution only
   * when exactly one distinct one remains, so a module with roots in two distributions, or in
   * none, yields null.
   */
  public static @Nullable WSLDistribution getWsl(@Nullable Module module) {
    if (module == null) return null;

    Set<WSLDistribution> result = new HashSet<>();
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      WSLDistribution wsl = WslPath.getDistributionByWindowsUncPath(root.getPath());
      ContainerUtil.addIfNotNull(result, wsl);
    }
    return ContainerUtil.getOnlyItem(result);
  }

  @NotNull
  public static List<String> getGoPathUrls(@NotNull WSLDistribution wsl) {
    // An unset GOPATH is treated as an empty string. Entries are colon separated as on Linux, so
    // "/home/u/go:/opt/go" gives two URLs.
    String wslGoPath = ObjectUtils.notNull(wsl.getEnvironment().get("GOPATH"), "");
    List<String> result = new ArrayList<>();
    for (String entry : StringUtil.split(wslGoPath, ":")) {
      ContainerUtil.addIfNotNull(result, getWindowsURL(wsl, entry));
    }
    // When no entry could be converted, this falls back to the Go default of the user's home plus
    // "/go" inside the distribution; it stays empty if the home is unknown.
    if (result.isEmpty()) {
      String userHome = wsl.getUserHome();
      ContainerUtil.addIfNotNull(result, userHome != null ? getWindowsURL(wsl, userHome + "/go") : null);
    }
    return result;
  }

  /**
   * Maps a Linux path to its Windows UNC form and then to a file URL; a MalformedURLException
   * yields null, so the caller skips that entry.
   */
  private static @Nullable String getWindowsURL(@NotNull WSLDistribution wsl, @NotNull String pathInWsl) {
    try {
      return Path.of(wsl.getWindowsPath(pathInWsl)).toUri().toURL().toString();
    }
    catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Code built for WSL targets Linux, so only the os field is set and the other settings keep
   * their defaults.
   */
  public static @NotNull GoBuildTargetSettings getWslBuildTargetSettings() {
    GoBuildTargetSettings result = new GoBuildTargetSettings();
    result.os = "linux";
    return result;
  }

  public static @Nullable @Nls String getWslValidationError(@Nullable GoBasedSdk sdk, @Nullable Project project) {
    return getWslValidationError(sdk, project != null ? project.getBasePath() : null);
  }

  public static @Nullable @Nls String getWslValidationError(@Nullable GoBasedSdk sdk, @Nullable String projectPath) {
    // Outside Windows, without a project path, or with a missing, invalid or downloading SDK, no
    // check is made and null means no error.
    if (!SystemInfo.isWindows || projectPath == null || sdk == null || !sdk.isValid()) return null;
    if (sdk instanceof GoBasedDownloadingSdk) return null;

    WSLDistribution projectWsl = getWsl(projectPath);
    WSLDistribution sdkWsl = getWsl(sdk);

    // Both null means the project and the SDK are both on Windows; equal non-null values mean they
    // share one distribution.
    if (Objects.equals(projectWsl, sdkWsl)) {
      return null;
    }
    else if (sdkWsl == null) {
      return GoBundle.message("go.error.wsl.project.requires.wsl.sdk");
    }
    else if (projectWsl == null) {
      return GoBundle.message("go.error.wsl.sdk.cannot.be.used.for.windows.project");
    }
    else {
      return GoBundle.message("go.error.wsl.project.requires.wsl.sdk.from.same.instance");
    }
  }

  public static @Nullable String computeWslUserHomeWithProgress(@Nullable WSLDistribution wsl) {
    String title = GoBundle.message("go.wsl.resolving.user.home");

    // A null distribution returns null at once without showing any progress; otherwise the lookup
    // runs as a cancellable task with no project.
    return wsl != null ? ProgressManager.getInstance().run(new Task.WithResult<@Nullable String, RuntimeException>(null, title, true) {
      @Override
      protected @Nullable String compute(@NotNull ProgressIndicator indicator) throws RuntimeException {
        return wsl.getUserHome();
      }

    }) : null;
  }

  public static boolean isAbsoluteWslPath(@Nullable String path) {
    // Only a leading "/" counts, so "/home/u" is absolute while "home/u" and "C:\x" are not.
    return path != null && path.startsWith(String.valueOf(Platform.UNIX.fileSeparator));
  }
}
