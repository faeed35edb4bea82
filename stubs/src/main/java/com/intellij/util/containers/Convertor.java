// Stand-in for the host: Convertor, a one-argument conversion.
package com.intellij.util.containers;

@FunctionalInterface
public interface Convertor<Src, Dst> {
  Dst convert(Src o);
}
