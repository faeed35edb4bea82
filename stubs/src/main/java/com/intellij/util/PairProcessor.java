// Stand-in for the host: PairProcessor, a two-argument callback that returns false to stop.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
