// Stand-in for the host: Alarm, runs requests after a delay on a pooled thread or the Swing thread.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class Alarm implements Disposable {
  private final ThreadToUse myThreadToUse;
  private final List<ScheduledFuture<?>> myRequests = new ArrayList<>();
  private volatile boolean myDisposed;

  public Alarm(@NotNull ThreadToUse threadToUse, @NotNull Disposable parentDisposable) {
    myThreadToUse = threadToUse;
    Disposer.register(parentDisposable, this);
  }

  public void addRequest(@NotNull Runnable request, long delayMillis) {
    if (myDisposed) return;
    Runnable task = myThreadToUse == ThreadToUse.SWING_THREAD ? () -> SwingUtilities.invokeLater(() -> runIfAlive(request))
                                                              : () -> runIfAlive(request);
    synchronized (myRequests) {
      myRequests.removeIf(f -> f.isDone());
      myRequests.add(AppExecutorUtil.getAppScheduledExecutorService().schedule(
        () -> AppExecutorUtil.getAppExecutorService().execute(task), Math.max(0, delayMillis), TimeUnit.MILLISECONDS));
    }
  }

  private void runIfAlive(@NotNull Runnable request) {
    if (!myDisposed) request.run();
  }

  public int cancelAllRequests() {
    synchronized (myRequests) {
      int count = 0;
      for (ScheduledFuture<?> request : myRequests) {
        if (request.cancel(false)) count++;
      }
      myRequests.clear();
      return count;
    }
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }

  public enum ThreadToUse {
    SWING_THREAD, POOLED_THREAD
  }
}
