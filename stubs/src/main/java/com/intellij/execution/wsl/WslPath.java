// Stand-in for the host: WslPath, a path inside a WSL distribution given as a Windows UNC path (\\wsl$\distro\...).
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WslPath {
  private final String myDistributionId;
  private final String myLinuxPath;

  private WslPath(@NotNull String distributionId, @NotNull String linuxPath) {
    myDistributionId = distributionId;
    myLinuxPath = linuxPath;
  }

  /** Parses {@code \\wsl$\distro\rest} (or {@code //wsl$/distro/rest}); null for any other path. */
  public static @Nullable WslPath parseWindowsUncPath(@NotNull String windowsUncPath) {
    String path = windowsUncPath.replace('/', '\\');
    String prefix = null;
    for (String candidate : new String[]{"\\\\wsl$\\", "\\\\wsl.localhost\\"}) {
      if (path.regionMatches(true, 0, candidate, 0, candidate.length())) prefix = candidate;
    }
    if (prefix == null) return null;
    String rest = path.substring(prefix.length());
    int slash = rest.indexOf('\\');
    String distribution = slash < 0 ? rest : rest.substring(0, slash);
    if (distribution.isEmpty()) return null;
    String linuxPath = slash < 0 ? "/" : rest.substring(slash).replace('\\', '/');
    return new WslPath(distribution, linuxPath);
  }

  public static @Nullable WSLDistribution getDistributionByWindowsUncPath(@NotNull String windowsUncPath) {
    WslPath path = parseWindowsUncPath(windowsUncPath);
    return path != null ? path.getDistribution() : null;
  }

  public @NotNull String getDistributionId() {
    return myDistributionId;
  }

  public @NotNull String getLinuxPath() {
    return myLinuxPath;
  }

  public @NotNull WSLDistribution getDistribution() {
    // Makes a new object on each call, unlike the IntelliJ class, which gets it from
    // WslDistributionManager; compare distributions with equals, which goes by id.
    return new WSLDistribution(myDistributionId);
  }
}
