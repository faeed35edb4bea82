// Stand-in for the host: Task, work run under a progress indicator, with callbacks for its outcome.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  protected final @Nullable Project myProject;
  protected @Nls @NotNull String myTitle;

  /**
   * The canBeCancelled argument is ignored in this stub, whereas IntelliJ's Task stores it and
   * reports it through isCancellable.
   */
  protected Task(@Nullable Project project, @Nls @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(@NotNull Throwable error) {
  }

  public void onFinished() {
  }

  public final @Nullable Project getProject() {
    return myProject;
  }

  public final @Nls @NotNull String getTitle() {
    return myTitle;
  }

  /** Whether the task runs where nothing can be shown (tests, no screen). */
  public boolean isHeadless() {
    com.intellij.openapi.application.Application application = com.intellij.openapi.application.ApplicationManager.getApplication();
    return application.isUnitTestMode() || application.isHeadlessEnvironment();
  }

  public boolean isModal() {
    return false;
  }

  public final void queue() {
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(@Nullable Project project, @Nls @NotNull String title) {
      this(project, title, true);
    }

    public Backgroundable(@Nullable Project project, @Nls @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    public Backgroundable(@Nullable Project project, @Nls @NotNull String title, boolean canBeCancelled,
                          @Nullable PerformInBackgroundOption backgroundOption) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(@Nullable Project project, @Nls @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public final boolean isModal() {
      return true;
    }
  }

  public abstract static class WithResult<T, E extends Exception> extends Modal {
    private T myResult;
    private Throwable myError;

    public WithResult(@Nullable Project project, @Nls @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    protected abstract T compute(@NotNull ProgressIndicator indicator) throws E;

    @Override
    public final void run(@NotNull ProgressIndicator indicator) {
      try {
        myResult = compute(indicator);
      }
      catch (Throwable t) {
        myError = t;
      }
    }

    @SuppressWarnings("unchecked")
    public T getResult() throws E {
      Throwable error = myError;
      if (error instanceof ProcessCanceledException) throw (ProcessCanceledException)error;
      if (error instanceof RuntimeException) throw (RuntimeException)error;
      if (error instanceof Error) throw (Error)error;
      if (error != null) throw (E)error;
      return myResult;
    }
  }
}
