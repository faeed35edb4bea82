// Stand-in for the host: ProgressIndicatorUtils, runs read tasks in the background.
package com.intellij.openapi.progress.util;

import java.util.concurrent.CompletableFuture;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import org.jetbrains.annotations.NotNull;

public final class ProgressIndicatorUtils {
  private ProgressIndicatorUtils() {
  }

  /**
   * Runs the task on a pooled thread, then its continuation on the dispatch thread; a cancelled
   * task is told through onCanceled.
   */
  public static @NotNull CompletableFuture<?> scheduleWithWriteActionPriority(@NotNull ReadTask task) {
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    CompletableFuture<Object> future = new CompletableFuture<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        ReadTask.Continuation continuation = ProgressManager.getInstance().runProcess(() -> task.runBackgroundProcess(indicator), indicator);
        if (continuation != null) ApplicationManager.getApplication().invokeLater(continuation.getAction());
        future.complete(null);
      }
      catch (ProcessCanceledException e) {
        task.onCanceled(indicator);
        future.complete(null);
      }
      catch (Throwable t) {
        future.completeExceptionally(t);
      }
    });
    return future;
  }
}
