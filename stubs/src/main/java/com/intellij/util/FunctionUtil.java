// Stand-in for the host: FunctionUtil, ready-made functions.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class FunctionUtil {
  private FunctionUtil() {
  }

  public static <A, B> @NotNull Function<A, B> constant(B result) {
    return a -> result;
  }
}
