// Stand-in for the host: Cancellation, runs code that must not be cancelled half-way.
package com.intellij.openapi.progress;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class Cancellation {
  private Cancellation() {
  }

  /** Runs {@code computable} with no progress indicator, so no cancellation reaches it. */
  public static <T> T forceNonCancellableSectionInClassInitializer(@NotNull Supplier<T> computable) {
    return ProgressManager.getInstance().runProcess(computable::get, null);
  }
}
