// Stand-in for the host: Promise, a result that arrives later, with callbacks for success and failure.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  enum State {PENDING, SUCCEEDED, REJECTED}

  @NotNull State getState();

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  /** A promise of what {@code done} makes of this one's result. */
  <R> @NotNull Promise<R> then(@NotNull Function<? super T, ? extends R> done);

  /** A promise of the result of the promise that {@code done} makes of this one's result. */
  <R> @NotNull Promise<R> thenAsync(@NotNull Function<? super T, ? extends Promise<R>> done);

  @NotNull Promise<T> onSuccess(@NotNull Consumer<? super T> handler);

  @NotNull Promise<T> onError(@NotNull Consumer<? super Throwable> rejected);

  /** Called with the result on success and with null on failure. */
  @NotNull Promise<T> onProcessed(@NotNull Consumer<? super T> processed);

  /** Settles {@code child} as this promise settles: with the same result or error. */
  @NotNull Promise<T> processed(@NotNull AsyncPromise<? super T> child);

  @Nullable T blockingGet(int timeout, @NotNull TimeUnit timeUnit) throws TimeoutException, ExecutionException;

  default @Nullable T blockingGet(int timeoutInMilliseconds) throws TimeoutException, ExecutionException {
    return blockingGet(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
  }
}
