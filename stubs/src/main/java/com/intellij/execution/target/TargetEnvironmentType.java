// Stand-in for the host: TargetEnvironmentType, a kind of run target (a machine, a container, a WSL distribution).
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public abstract class TargetEnvironmentType<C extends TargetEnvironmentConfiguration> {
  private final String myId;

  protected TargetEnvironmentType(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() {
    return myId;
  }
}
