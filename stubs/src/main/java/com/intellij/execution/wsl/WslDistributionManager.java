// Stand-in for the host: WslDistributionManager, tells WSL paths apart.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;

public final class WslDistributionManager {
  private WslDistributionManager() {
  }

  public static boolean isWslPath(@NotNull String path) {
    return WslPath.parseWindowsUncPath(path) != null;
  }
}
