// Stand-in for the host: WslAttachHost, a WSL distribution as a host to attach to.
package com.intellij.xdebugger.attach;

import com.intellij.execution.wsl.WSLDistribution;
import org.jetbrains.annotations.NotNull;

public final class WslAttachHost implements XAttachHost {
  private final WSLDistribution myWsl;

  public WslAttachHost(@NotNull WSLDistribution wsl) {
    myWsl = wsl;
  }

  public @NotNull WSLDistribution getWsl() {
    return myWsl;
  }
}
