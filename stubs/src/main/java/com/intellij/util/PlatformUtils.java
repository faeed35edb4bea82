// Stand-in for the host: PlatformUtils, which IDE product is running (from the idea.platform.prefix property).
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class PlatformUtils {
  private PlatformUtils() {
  }

  public static @NotNull String getPlatformPrefix() {
    return System.getProperty("idea.platform.prefix", "idea");
  }

  /** The Go-focused product. */
  public static boolean isSelraDex() {
    return "SelraDex".equals(getPlatformPrefix());
  }

  public static boolean isIdeaUltimate() {
    return "idea".equals(getPlatformPrefix());
  }
}
