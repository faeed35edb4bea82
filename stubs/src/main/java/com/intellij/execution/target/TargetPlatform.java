// Stand-in for the host: TargetPlatform, the operating system family of a run target.
package com.intellij.execution.target;

import com.intellij.execution.Platform;
import org.jetbrains.annotations.NotNull;

public final class TargetPlatform {
  public static final TargetPlatform CURRENT = new TargetPlatform(java.io.File.separatorChar == '\\' ? Platform.WINDOWS : Platform.UNIX);

  private final Platform myPlatform;

  public TargetPlatform(@NotNull Platform platform) {
    myPlatform = platform;
  }

  public @NotNull Platform getPlatform() {
    return myPlatform;
  }
}
