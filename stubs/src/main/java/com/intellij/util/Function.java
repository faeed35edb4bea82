// Stand-in for the host: Function, a one-argument mapping.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
