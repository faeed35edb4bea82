// Stand-in for the host: ProgressManager, runs work under progress indicators.
package com.intellij.openapi.progress;

import javax.swing.JComponent;

import com.intellij.openapi.progress.impl.ProgressManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProgressManager extends ProgressIndicatorProvider {
  private static final ProgressManager INSTANCE = new ProgressManagerImpl();

  public static @NotNull ProgressManager getInstance() {
    return INSTANCE;
  }

  /** Throws ProcessCanceledException when the current thread's indicator is cancelled. */
  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = getInstance().getProgressIndicator();
    if (indicator != null) indicator.checkCanceled();
  }

  /** Runs {@code process} with {@code indicator} as the current thread's indicator. */
  public abstract void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator indicator);

  public abstract <T> T runProcess(@NotNull Computable<T> process, @Nullable ProgressIndicator indicator);

  /** Runs a modal task at once and a background task on a pooled thread. */
  public abstract void run(@NotNull Task task);

  public abstract <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E;

  /** Runs the process in this thread under a new indicator; false when it was cancelled. */
  public abstract boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @Nls @NotNull String progressTitle,
                                                              boolean canBeCanceled, @Nullable Project project);

  public abstract <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull ThrowableComputable<T, E> process,
                                                                                 @Nls @NotNull String progressTitle,
                                                                                 boolean canBeCanceled,
                                                                                 @Nullable Project project) throws E;

  /** As the method without a parent component (the progress is shown nowhere). */
  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @Nls @NotNull String progressTitle,
                                                     boolean canBeCanceled, @Nullable Project project,
                                                     @Nullable JComponent parentComponent) {
    return runProcessWithProgressSynchronously(process, progressTitle, canBeCanceled, project);
  }

  public abstract void runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task,
                                                            @NotNull ProgressIndicator progressIndicator);
}
