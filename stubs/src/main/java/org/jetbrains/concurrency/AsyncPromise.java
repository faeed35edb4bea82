// Stand-in for the host: AsyncPromise, a promise that is resolved or rejected by whoever holds it.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public class AsyncPromise<T> implements CancellablePromise<T> {
  private final CompletableFuture<T> myFuture;

  public AsyncPromise() {
    this(new CompletableFuture<>());
  }

  private AsyncPromise(@NotNull CompletableFuture<T> future) {
    myFuture = future;
  }

  public void setResult(@Nullable T result) {
    myFuture.complete(result);
  }

  public boolean setError(@NotNull Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  /**
   * Here the message is wrapped in a plain RuntimeException, whereas the platform's AsyncPromise
   * wraps it in its own message error type.
   */
  public boolean setError(@NotNull String error) {
    return setError(new RuntimeException(error));
  }

  @Override
  public @NotNull State getState() {
    if (!myFuture.isDone()) return State.PENDING;
    return myFuture.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done) {
    return new AsyncPromise<>(myFuture.thenApply(done));
  }

  @Override
  public <R> @NotNull Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<R>> done) {
    return new AsyncPromise<>(myFuture.thenCompose(result -> toFuture(done.apply(result))));
  }

  private static <R> @NotNull CompletableFuture<R> toFuture(@NotNull Promise<R> promise) {
    if (promise instanceof AsyncPromise) return ((AsyncPromise<R>)promise).myFuture;
    CompletableFuture<R> future = new CompletableFuture<>();
    promise.onSuccess(future::complete);
    promise.onError(future::completeExceptionally);
    return future;
  }

  private static @NotNull Throwable unwrap(@NotNull Throwable error) {
    while ((error instanceof CompletionException || error instanceof ExecutionException) && error.getCause() != null) {
      error = error.getCause();
    }
    return error;
  }

  @Override
  public @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler) {
    myFuture.whenComplete((result, error) -> {
      if (error == null) handler.accept(result);
    });
    return this;
  }

  @Override
  public @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> rejected) {
    myFuture.whenComplete((result, error) -> {
      if (error != null) rejected.accept(unwrap(error));
    });
    return this;
  }

  @Override
  public @NotNull Promise<T> onProcessed(@NotNull Consumer<? super T> processed) {
    myFuture.whenComplete((result, error) -> processed.accept(error == null ? result : null));
    return this;
  }

  @Override
  public @NotNull Promise<T> processed(@NotNull AsyncPromise<? super T> child) {
    myFuture.whenComplete((result, error) -> {
      if (error == null) child.setResult(result);
      else child.setError(unwrap(error));
    });
    return this;
  }

  @Override
  public @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException {
    try {
      return myFuture.get(timeout, timeUnit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
    catch (ExecutionException e) {
      throw new ExecutionException(unwrap(e));
    }
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return myFuture.cancel(mayInterruptIfRunning);
  }

  public void cancel() {
    cancel(true);
  }

  @Override
  public boolean isCancelled() {
    return myFuture.isCancelled();
  }

  @Override
  public boolean isDone() {
    return myFuture.isDone();
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {
    return myFuture.get();
  }

  @Override
  public T get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return myFuture.get(timeout, unit);
  }
}
