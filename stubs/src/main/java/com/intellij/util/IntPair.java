// Stand-in for the host: IntPair, an immutable pair of ints.
package com.intellij.util;

public final class IntPair {
  public final int first;
  public final int second;

  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntPair && ((IntPair)o).first == first && ((IntPair)o).second == second;
  }

  @Override
  public int hashCode() {
    return 31 * first + second;
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
