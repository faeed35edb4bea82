// Stand-in for the host: HashingStrategy, a custom equality and hash code for hash-based collections.
package com.intellij.util.containers;

public interface HashingStrategy<T> {
  int hashCode(T object);

  boolean equals(T o1, T o2);
}
