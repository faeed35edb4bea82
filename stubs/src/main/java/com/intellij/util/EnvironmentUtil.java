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

  /** The command that starts the shell: as a login shell (-l), interactive (-i), running a command (-c). */
  public static @NotNull java.util.List<String> buildShellProcessCommand(@NotNull String shell, boolean isLogin, boolean isInteractive,
                                                                       boolean isCommand) {
    java.util.List<String> command = new java.util.ArrayList<>();
    command.add(shell);
    if (isLogin) command.add("-l");
    if (isInteractive) command.add("-i");
    if (isCommand) command.add("-c");
    return command;
  }
}
