// Stand-in for the host: Pair, two values.
package com.pty4j.util;

public final class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }
}
