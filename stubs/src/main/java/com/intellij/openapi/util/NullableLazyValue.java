// Stand-in for the host: NullableLazyValue, a value computed once on first use (null allowed).
package com.intellij.openapi.util;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NullableLazyValue<T> {
  private boolean myComputed;
  private T myValue;

  protected abstract @Nullable T compute();

  /**
   * Caches every first result, while the platform skips caching one computed while recursion was
   * being prevented.
   */
  public synchronized @Nullable T getValue() {
    if (!myComputed) {
      myValue = compute();
      myComputed = true;
    }
    return myValue;
  }

  public static <T> @NotNull NullableLazyValue<T> createValue(@NotNull Supplier<? extends T> supplier) {
    return new NullableLazyValue<>() {
      @Override
      protected T compute() {
        return supplier.get();
      }
    };
  }
}
