// Stand-in for the host: Processors, ready-made processors.
package com.intellij.util;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class Processors {
  private Processors() {
  }

  /** Adds each element to the collection and never stops (cancellation is left to the search that feeds it). */
  public static <T> @NotNull Processor<T> cancelableCollectProcessor(@NotNull Collection<T> collection) {
    return t -> {
      collection.add(t);
      return true;
    };
  }
}
