// Stand-in for the host: NonUrgentExecutor, runs low-priority tasks on the shared pool.
package com.intellij.util.concurrency;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class NonUrgentExecutor implements Executor {
  private static final NonUrgentExecutor INSTANCE = new NonUrgentExecutor();

  private NonUrgentExecutor() {
  }

  public static @NotNull NonUrgentExecutor getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(@NotNull Runnable command) {
    AppExecutorUtil.getAppExecutorService().execute(command);
  }
}
