// Stand-in for the host: CollectionFactory, makers of special collections.
package com.intellij.util.containers;

import java.util.Set;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;
import org.jetbrains.annotations.NotNull;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  /** A hash set that compares its elements with the given strategy. */
  public static <T> @NotNull Set<T> createCustomHashingStrategySet(@NotNull HashingStrategy<? super T> strategy) {
    return new ObjectOpenCustomHashSet<>(new Hash.Strategy<T>() {
      @Override
      public int hashCode(T o) {
        return strategy.hashCode(o);
      }

      @Override
      public boolean equals(T a, T b) {
        return strategy.equals(a, b);
      }
    });
  }
}
