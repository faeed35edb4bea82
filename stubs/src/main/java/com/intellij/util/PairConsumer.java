// Stand-in for the host: PairConsumer, a two-argument callback.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<S, T> {
  void consume(S s, T t);
}
