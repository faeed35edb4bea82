// Stand-in for the host: NonBlockingReadAction, a read action run later on an executor, with conditions and a follow-up.
package com.intellij.openapi.application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.CancellablePromise;

public final class NonBlockingReadAction<T> {
  private final Callable<? extends T> myComputation;
  private final List<BooleanSupplier> myExpirations = new ArrayList<>();
  private Project mySmartModeProject;
  private ProgressIndicator myOuterIndicator;
  private ModalityState myUiModality;
  private Consumer<? super T> myUiFollowUp;

  NonBlockingReadAction(@NotNull Callable<? extends T> computation) {
    myComputation = computation;
  }

  /** The computation is dropped once {@code parentDisposable} is disposed. */
  public @NotNull NonBlockingReadAction<T> expireWith(@NotNull Disposable parentDisposable) {
    boolean[] disposed = new boolean[1];
    Disposer.register(parentDisposable, () -> disposed[0] = true);
    myExpirations.add(() -> disposed[0]);
    return this;
  }

  public @NotNull NonBlockingReadAction<T> inSmartMode(@NotNull Project project) {
    mySmartModeProject = project;
    myExpirations.add(project::isDisposed);
    return this;
  }

  /** The documents of the stand-in host are committed at once, so only the project's disposal counts. */
  public @NotNull NonBlockingReadAction<T> withDocumentsCommitted(@NotNull Project project) {
    myExpirations.add(project::isDisposed);
    return this;
  }

  /** Cancelling {@code indicator} cancels the computation. */
  public @NotNull NonBlockingReadAction<T> wrapProgress(@NotNull ProgressIndicator indicator) {
    myOuterIndicator = indicator;
    return this;
  }

  public @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiThreadAction) {
    myUiModality = modality;
    myUiFollowUp = uiThreadAction;
    return this;
  }

  private boolean isExpired() {
    for (BooleanSupplier expiration : myExpirations) {
      if (expiration.getAsBoolean()) return true;
    }
    return myOuterIndicator != null && myOuterIndicator.isCanceled();
  }

  public @NotNull CancellablePromise<T> submit(@NotNull Executor backgroundThreadExecutor) {
    CompletableFuture<T> future = new CompletableFuture<>();
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    backgroundThreadExecutor.execute(() -> {
      try {
        // Smart mode is awaited once; the host also restarts the computation when dumb mode begins
        // during it.
        if (mySmartModeProject != null && !mySmartModeProject.isDisposed()) DumbService.getInstance(mySmartModeProject).waitForSmartMode();
        // Expiry and the wrapped indicator are checked here and before the UI follow-up only, not
        // during the computation as in the host.
        if (isExpired() || indicator.isCanceled()) {
          future.cancel(false);
          return;
        }
        // One plain blocking read action; the host's non-blocking read action is cancelled and
        // restarted when a write action is pending.
        T result = ProgressManager.getInstance().runProcess(() -> ApplicationManager.getApplication().runReadAction(() -> {
          try {
            return myComputation.call();
          }
          catch (RuntimeException e) {
            throw e;
          }
          catch (Exception e) {
            throw new IllegalStateException(e);
          }
        }), indicator);
        if (myUiFollowUp != null) {
          ApplicationManager.getApplication().invokeLater(() -> {
            if (isExpired()) {
              future.cancel(false);
              return;
            }
            myUiFollowUp.accept(result);
            future.complete(result);
          }, myUiModality);
        }
        else {
          future.complete(result);
        }
      }
      catch (ProcessCanceledException e) {
        future.cancel(false);
      }
      catch (Throwable t) {
        future.completeExceptionally(t);
      }
    });
    AsyncPromise<T> promise = new AsyncPromise<>() {
      @Override
      public boolean cancel(boolean mayInterruptIfRunning) {
        indicator.cancel();
        future.cancel(mayInterruptIfRunning);
        return super.cancel(mayInterruptIfRunning);
      }
    };
    future.whenComplete((result, error) -> {
      if (error == null) promise.setResult(result);
      else if (future.isCancelled()) promise.cancel(false);
      else promise.setError(error);
    });
    return promise;
  }
}
