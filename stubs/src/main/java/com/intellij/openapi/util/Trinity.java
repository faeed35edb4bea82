// Stand-in for the host: Trinity, an immutable triple of values.
package com.intellij.openapi.util;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Trinity<A, B, C> {
  public final A first;
  public final B second;
  public final C third;

  public Trinity(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> @NotNull Trinity<A, B, C> create(A first, B second, C third) {
    return new Trinity<>(first, second, third);
  }

  public final A getFirst() {
    return first;
  }

  public final B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Trinity)) return false;
    Trinity<?, ?, ?> t = (Trinity<?, ?, ?>)o;
    return Objects.equals(first, t.first) && Objects.equals(second, t.second) && Objects.equals(third, t.third);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second, third);
  }

  @Override
  public String toString() {
    return "<" + first + "," + second + "," + third + ">";
  }
}
