// Stand-in for the host: CoreProgressManager, keeps each thread's indicator and runs tasks under them.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreProgressManager extends ProgressManager {
  private static final ThreadLocal<ProgressIndicator> ourCurrentIndicator = new ThreadLocal<>();

  /** In a host without a screen, background tasks still run on their own threads. */
  public static boolean shouldKeepTasksAsynchronousInHeadlessMode() {
    // This stub always returns true, whereas IntelliJ reads the value from a system property that
    // is off by default.
    return true;
  }

  @Override
  public @Nullable ProgressIndicator getProgressIndicator() {
    return ourCurrentIndicator.get();
  }

  @Override
  public void runProcess(@NotNull Runnable process, @Nullable ProgressIndicator indicator) {
    runProcess(() -> {
      process.run();
      return null;
    }, indicator);
  }

  @Override
  public <T> T runProcess(@NotNull Computable<T> process, @Nullable ProgressIndicator indicator) {
    ProgressIndicator old = ourCurrentIndicator.get();
    ourCurrentIndicator.set(indicator);
    boolean started = indicator != null && !indicator.isRunning();
    if (started) indicator.start();
    try {
      return process.compute();
    }
    finally {
      if (started) indicator.stop();
      ourCurrentIndicator.set(old);
    }
  }

  @Override
  public void run(@NotNull Task task) {
    if (task.isModal()) {
      // This stub hands every task an EmptyProgressIndicator, so nothing is shown, whereas
      // IntelliJ shows a progress dialog for a modal task and a status-bar indicator for a
      // background one.
      runProcessWithProgressInCurrentThread(task, new EmptyProgressIndicator(), ModalityState.defaultModalityState());
    }
    else {
      runProcessWithProgressAsynchronously((Task.Backgroundable)task, new EmptyProgressIndicator());
    }
  }

  @Override
  public <T, E extends Exception> T run(@NotNull Task.WithResult<T, E> task) throws E {
    run((Task)task);
    return task.getResult();
  }

  @Override
  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String progressTitle,
                                                     boolean canBeCanceled, @Nullable Project project) {
    // This stub ignores canBeCanceled and project and shows no dialog, whereas IntelliJ runs the
    // process under a modal progress dialog.
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    indicator.setText(progressTitle);
    try {
      runProcess(process, indicator);
      return !indicator.isCanceled();
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }

  @Override
  public <T, E extends Exception> T runProcessWithProgressSynchronously(@NotNull ThrowableComputable<T, E> process,
                                                                        @NotNull String progressTitle, boolean canBeCanceled,
                                                                        @Nullable Project project) throws E {
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    indicator.setText(progressTitle);
    Object[] result = new Object[1];
    Exception[] error = new Exception[1];
    runProcess(() -> {
      try {
        result[0] = process.compute();
      }
      catch (RuntimeException e) {
        throw e;
      }
      catch (Exception e) {
        error[0] = e;
      }
    }, indicator);
    if (error[0] != null) {
      @SuppressWarnings("unchecked") E e = (E)error[0];
      throw e;
    }
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  @Override
  public void runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task, @NotNull ProgressIndicator indicator) {
    ApplicationManager.getApplication().executeOnPooledThread(
      () -> runProcessWithProgressInCurrentThread(task, indicator, ModalityState.defaultModalityState()));
  }

  /** Runs the task here, then its outcome callback and onFinished on the dispatch thread (at once for a modal task). */
  public void runProcessWithProgressInCurrentThread(@NotNull Task task, @NotNull ProgressIndicator indicator,
                                                    @NotNull ModalityState modalityState) {
    Throwable error = null;
    boolean canceled = false;
    try {
      runProcess(() -> task.run(indicator), indicator);
      canceled = indicator.isCanceled();
    }
    catch (ProcessCanceledException e) {
      canceled = true;
    }
    catch (Throwable t) {
      error = t;
    }
    boolean wasCanceled = canceled;
    Throwable thrown = error;
    Runnable finish = () -> {
      try {
        if (thrown != null) task.onThrowable(thrown);
        else if (wasCanceled) task.onCancel();
        else task.onSuccess();
      }
      finally {
        task.onFinished();
      }
    };
    if (task.isModal()) finish.run();
    else ApplicationManager.getApplication().invokeLater(finish, modalityState);
  }
}
