// Stand-in for the host: ConcurrentFactoryMap, a concurrent map that computes a missing value from its key on get.
package com.intellij.util.containers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ConcurrentFactoryMap {
  private ConcurrentFactoryMap() {
  }

  /**
   * Values are computed with {@code computeValue}; a null value is not stored. The values are held
   * strongly here, so {@code mapCreator} (which only picks the holding policy) is not consulted.
   */
  public static <K, V> @NotNull ConcurrentMap<K, V> create(@NotNull Function<? super K, ? extends V> computeValue,
                                                          @NotNull Supplier<? extends ConcurrentMap<K, V>> mapCreator) {
    return new ConcurrentHashMap<K, V>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        V value = super.get(key);
        if (value == null) {
          value = computeValue.apply((K)key);
          if (value != null) {
            V old = putIfAbsent((K)key, value);
            if (old != null) value = old;
          }
        }
        return value;
      }
    };
  }
}
