// Stand-in for the host: RecursionGuard, stops a computation from entering itself again for the same key.
package com.intellij.openapi.util;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecursionGuard<Key> {
  /** Computes unless {@code key} is being computed by this thread already; then returns null. */
  <T> @Nullable T doPreventingRecursion(@NotNull Key key, boolean memoize, @NotNull Computable<T> computation);

  /** The keys being computed by this thread, the outermost first. */
  @NotNull List<? extends Key> currentStack();

  /** The stand-in host caches no results of guarded computations, so there is nothing to prohibit. */
  default void prohibitResultCaching(@NotNull Object since) {
  }
}
