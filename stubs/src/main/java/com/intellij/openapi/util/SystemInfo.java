// Stand-in for the host: SystemInfo, the operating system the host runs on.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfo {
  private static final String OS_NAME_LOWER = System.getProperty("os.name").toLowerCase(Locale.ROOT);
  public static final boolean isWindows = OS_NAME_LOWER.startsWith("windows");
  public static final boolean isMac = OS_NAME_LOWER.startsWith("mac");
  public static final boolean isLinux = OS_NAME_LOWER.startsWith("linux");

  private SystemInfo() {
  }
}
