// Stand-in for the host: SingleAlarm, an alarm bound to one task; a new request replaces the pending one.
package com.intellij.util;

import com.intellij.openapi.Disposable;

import org.jetbrains.annotations.NotNull;

public class SingleAlarm extends Alarm {
  private final Runnable myTask;
  private final int myDelay;

  public SingleAlarm(@NotNull Runnable task, int delay, @NotNull ThreadToUse threadToUse, @NotNull Disposable parentDisposable) {
    super(threadToUse, parentDisposable);
    myTask = task;
    myDelay = delay;
  }

  public void cancelAndRequest() {
    cancelAndRequest(false);
  }

  /** Cancels the pending run and schedules a new one, at once when {@code forceRun} is set. */
  public void cancelAndRequest(boolean forceRun) {
    cancelAllRequests();
    addRequest(myTask, forceRun ? 0 : myDelay);
  }
}
