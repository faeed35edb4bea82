// Stand-in for the host: TimeoutUtil, timing helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class TimeoutUtil {
  private TimeoutUtil() {
  }

  /** Runs the task and returns how long it took, in milliseconds. */
  public static long measureExecutionTime(@NotNull Runnable task) {
    long start = System.nanoTime();
    task.run();
    return (System.nanoTime() - start) / 1_000_000;
  }
}
