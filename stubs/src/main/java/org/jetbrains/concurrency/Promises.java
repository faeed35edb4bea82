// Stand-in for the host: Promises, makers of finished promises and of promises over several others.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public final class Promises {
  private Promises() {
  }

  public static <T> @NotNull Promise<T> resolvedPromise() {
    return resolvedPromise(null);
  }

  public static <T> @NotNull Promise<T> resolvedPromise(@Nullable T result) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setResult(result);
    return promise;
  }

  public static <T> @NotNull Promise<T> rejectedPromise() {
    return rejectedPromise("Obsolete");
  }

  public static <T> @NotNull Promise<T> rejectedPromise(@NotNull String error) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    promise.setError(error);
    return promise;
  }

  /** Runs {@code task} on a pooled thread; its result or failure settles the promise. */
  public static <T> @NotNull Promise<T> runAsync(@NotNull Supplier<? extends T> task) {
    AsyncPromise<T> promise = new AsyncPromise<>();
    // Uses the common fork-join pool, where IntelliJ's runAsync uses its application executor.
    ForkJoinPool.commonPool().execute(() -> {
      try {
        promise.setResult(task.get());
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    return promise;
  }

  /** The results of all {@code promises} in their order; the first failure rejects it. */
  public static <T> @NotNull Promise<List<T>> collectResults(@NotNull Collection<? extends Promise<? extends T>> promises) {
    AsyncPromise<List<T>> result = new AsyncPromise<>();
    List<Promise<? extends T>> all = new ArrayList<>(promises);
    if (all.isEmpty()) {
      result.setResult(new ArrayList<>());
      return result;
    }
    Object[] values = new Object[all.size()];
    AtomicInteger left = new AtomicInteger(all.size());
    for (int i = 0; i < all.size(); i++) {
      int index = i;
      all.get(i).onSuccess(value -> {
        values[index] = value;
        if (left.decrementAndGet() == 0) {
          List<T> list = new ArrayList<>(values.length);
          for (Object v : values) {
            @SuppressWarnings("unchecked") T t = (T)v;
            list.add(t);
          }
          result.setResult(list);
        }
      });
      all.get(i).onError(result::setError);
    }
    return result;
  }
}
