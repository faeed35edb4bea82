// Stand-in for the host: AppExecutorUtil, the shared background thread pools.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public final class AppExecutorUtil {
  private static final ExecutorService ourPool = Executors.newCachedThreadPool(daemonThreads("ApplicationPool"));
  private static final ScheduledExecutorService ourScheduled = Executors.newScheduledThreadPool(1, daemonThreads("Scheduled"));

  private AppExecutorUtil() {
  }

  public static @NotNull ExecutorService getAppExecutorService() {
    return ourPool;
  }

  /**
   * Here scheduled tasks run on one daemon thread, unlike the platform, which runs them in its
   * application pool.
   */
  public static @NotNull ScheduledExecutorService getAppScheduledExecutorService() {
    return ourScheduled;
  }

  static @NotNull ThreadFactory daemonThreads(@NotNull String name) {
    AtomicInteger count = new AtomicInteger();
    return r -> {
      Thread thread = new Thread(r, name + " " + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    };
  }
}
