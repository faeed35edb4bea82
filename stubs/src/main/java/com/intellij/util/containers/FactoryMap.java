// Stand-in for the host: FactoryMap, a map that computes a missing value from its key on get.
package com.intellij.util.containers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class FactoryMap {
  private FactoryMap() {
  }

  public static <K, V> @NotNull Map<K, V> create(@NotNull Function<? super K, ? extends V> computeValue) {
    return new HashMap<K, V>() {
      @SuppressWarnings("unchecked")
      @Override
      public V get(Object key) {
        V value = super.get(key);
        if (value == null && !containsKey(key)) {
          value = computeValue.apply((K)key);
          put((K)key, value);
        }
        return value;
      }
    };
  }
}
