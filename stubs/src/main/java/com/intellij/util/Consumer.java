// Stand-in for the host: Consumer, a one-argument callback.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
