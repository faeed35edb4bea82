// Stand-in for the host: Comparing, null-safe equality and ordering.
package com.intellij.openapi.util;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class Comparing {
  public static <T> boolean equal(@Nullable T a, @Nullable T b) {
    return Objects.equals(a, b);
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }

  /** Null comes first. */
  public static <T extends Comparable<? super T>> int compare(@Nullable T a, @Nullable T b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }
}
