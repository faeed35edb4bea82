// Stand-in for the host: ProgressIndicator, the progress and cancellation state of a running task.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgressIndicator {
  void start();

  void stop();

  boolean isRunning();

  void cancel();

  boolean isCanceled();

  void setText(@Nls @Nullable String text);

  @Nullable String getText();

  void setText2(@Nls @Nullable String text);

  void setFraction(double fraction);

  void setIndeterminate(boolean indeterminate);

  @NotNull ModalityState getModalityState();

  /** Throws ProcessCanceledException when the indicator is cancelled. */
  void checkCanceled() throws ProcessCanceledException;
}
