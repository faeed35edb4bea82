// Stand-in for the host: the name of a file-based index.
package com.intellij.util.indexing;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

public class ID<K, V> {
  private static final ConcurrentMap<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();

  private final String myName;

  protected ID(@NotNull String name) {
    myName = name;
  }

  /** The same name always gives the same ID. */
  @SuppressWarnings("unchecked")
  @NotNull
  public static <K, V> ID<K, V> create(@NotNull String name) {
    return (ID<K, V>)ourIds.computeIfAbsent(name, ID::new);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
