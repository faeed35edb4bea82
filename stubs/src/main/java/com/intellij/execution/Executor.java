// Stand-in for the host: Executor, a way to run a configuration (run, debug, ...), known by its id.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public abstract class Executor {
  public abstract @NotNull String getId();
}
