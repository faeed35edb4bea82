// Stand-in for the host: Pair, an immutable pair of two values.
package com.intellij.openapi.util;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public static <A, B> @NotNull Pair<A, B> create(A first, B second) {
    return new Pair<>(first, second);
  }

  public static <A, B> @NotNull Pair<A, B> pair(A first, B second) {
    return new Pair<>(first, second);
  }

  public static <A, B> @NotNull NonNull<A, B> createNonNull(@NotNull A first, @NotNull B second) {
    return new NonNull<>(first, second);
  }

  /**
   * Makes a new pair on each call, while the platform returns one shared empty pair, so compare
   * with equals, not ==.
   */
  public static <A, B> @NotNull Pair<A, B> empty() {
    return new Pair<>(null, null);
  }

  public final A getFirst() {
    return first;
  }

  public final B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>)o).first) && Objects.equals(second, ((Pair<?, ?>)o).second);
  }

  @Override
  public int hashCode() {
    return 31 * Objects.hashCode(first) + Objects.hashCode(second);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + ">";
  }

  public static class NonNull<A, B> extends Pair<A, B> {
    public NonNull(@NotNull A first, @NotNull B second) {
      super(first, second);
    }
  }
}
