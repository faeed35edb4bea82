// Stand-in for the host: SequentialTaskExecutor, an executor that runs its tasks one after another.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public final class SequentialTaskExecutor {
  private SequentialTaskExecutor() {
  }

  public static @NotNull ExecutorService createSequentialApplicationPoolExecutor(@NotNull String name) {
    return Executors.newSingleThreadExecutor(AppExecutorUtil.daemonThreads(name));
  }
}
