// Stand-in for the host: ProgressIndicatorProvider, the progress indicator of the current thread.
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public abstract class ProgressIndicatorProvider {
  public abstract @Nullable ProgressIndicator getProgressIndicator();

  /** Throws ProcessCanceledException when the current thread's indicator is cancelled. */
  public static void checkCanceled() throws ProcessCanceledException {
    ProgressManager.checkCanceled();
  }
}
