// Stand-in for the host: WrappingRunConfiguration, a run configuration that wraps another.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface WrappingRunConfiguration<T extends RunConfiguration> {
  @NotNull T getPeer();
}
