// Stand-in for the host: SoftReference, a java.lang.ref.SoftReference.
package com.intellij.reference;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> {
  public SoftReference(T referent) {
    super(referent);
  }
}
