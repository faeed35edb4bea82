// Stand-in for the host: DefaultMetric, what a profile measures and in which unit.
package com.intellij.profiler.api;

import org.jetbrains.annotations.NotNull;

public class DefaultMetric {
  private final String myName;
  private final String myUnit;

  public DefaultMetric(@NotNull String name, @NotNull String unit) {
    myName = name;
    myUnit = unit;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getUnit() {
    return myUnit;
  }
}
