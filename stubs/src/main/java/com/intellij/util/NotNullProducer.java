// Stand-in for the host: NotNullProducer, a supplier of a non-null value.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NotNullProducer<T> {
  @NotNull T produce();
}
