// Stand-in for the host: CommandLineUtil, quoting of command-line arguments.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public final class CommandLineUtil {
  private CommandLineUtil() {
  }

  /** The argument in single quotes for a POSIX shell, with any single quote inside escaped. */
  public static @NotNull String posixQuote(@NotNull String argument) {
    return "'" + argument.replace("'", "'\\''") + "'";
  }
}
