// Stand-in for the host: ReadTask, background work in a read action that yields to write actions.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReadTask {
  /** Runs in the background; by default the work in a read action. */
  public @Nullable Continuation runBackgroundProcess(@NotNull ProgressIndicator indicator) throws ProcessCanceledException {
    return com.intellij.openapi.application.ReadAction.compute(() -> performInReadAction(indicator));
  }

  public abstract @Nullable Continuation performInReadAction(@NotNull ProgressIndicator indicator) throws ProcessCanceledException;

  public abstract void onCanceled(@NotNull ProgressIndicator indicator);

  /** What to run on the dispatch thread after the read part. */
  public static final class Continuation {
    private final Runnable myAction;

    public Continuation(@NotNull Runnable action) {
      myAction = action;
    }

    public @NotNull Runnable getAction() {
      return myAction;
    }
  }
}
