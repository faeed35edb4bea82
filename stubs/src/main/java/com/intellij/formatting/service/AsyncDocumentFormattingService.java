// Stand-in for the host: a formatting service that runs a tool over a document's text and takes its output.
package com.intellij.formatting.service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AsyncDocumentFormattingService implements FormattingService {
  /** The task that formats the request's text, or null if this service does not format it. */
  protected abstract @Nullable FormattingTask createFormattingTask(@NotNull AsyncFormattingRequest request);

  protected abstract @NotNull String getNotificationGroupId();

  protected abstract @NotNull String getName();

  public interface FormattingTask extends Runnable {
    /** Stops the task; whether it could be stopped. */
    boolean cancel();

    default boolean isRunUnderProgress() {
      return false;
    }
  }
}
