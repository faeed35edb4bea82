// Stand-in for the host: Strings, string helpers.
package com.intellij.openapi.util.text;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class Strings {
  private Strings() {
  }

  /** The string with its first character in upper case. */
  public static @NotNull String capitalize(@NotNull String s) {
    return StringUtil.capitalize(s);
  }

  public static @NotNull String join(@NotNull Collection<String> strings, @NotNull String separator) {
    return String.join(separator, strings);
  }
}
