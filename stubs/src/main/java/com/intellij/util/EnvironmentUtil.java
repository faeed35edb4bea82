// Stand-in for the host: EnvironmentUtil, the environment of this process.
package com.intellij.util;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EnvironmentUtil {
  private EnvironmentUtil() {
  }

  public static @NotNull Map<String, String> getEnvironmentMap() {
    return System.getenv();
  }

  public static @Nullable String getValue(@NotNull String name) {
    return System.getenv(name);
  }
}
