// Stand-in for the host: IntRef, a mutable int holder.
package com.intellij.openapi.util;

public final class IntRef {
  private int myValue;

  public int get() {
    return myValue;
  }

  public void inc() {
    myValue++;
  }

  @Override
  public String toString() {
    return Integer.toString(myValue);
  }
}
