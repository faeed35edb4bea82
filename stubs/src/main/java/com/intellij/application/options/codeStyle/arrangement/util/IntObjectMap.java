// Stand-in for the host: IntObjectMap, a map from small non-negative ints to values.
package com.intellij.application.options.codeStyle.arrangement.util;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class IntObjectMap<V> {
  private Object[] myData;

  public IntObjectMap() {
    this(16);
  }

  public IntObjectMap(int initialCapacity) {
    myData = new Object[Math.max(initialCapacity, 1)];
  }

  @SuppressWarnings("unchecked")
  public @Nullable V get(int key) {
    return key < myData.length ? (V)myData[key] : null;
  }

  public void set(int key, @Nullable V value) {
    if (key >= myData.length) myData = Arrays.copyOf(myData, Math.max(key + 1, myData.length * 2));
    myData[key] = value;
  }
}
