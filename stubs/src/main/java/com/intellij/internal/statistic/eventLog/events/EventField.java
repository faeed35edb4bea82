// Stand-in for the host: EventField, a named value of a usage event.
package com.intellij.internal.statistic.eventLog.events;

import org.jetbrains.annotations.NotNull;

public abstract class EventField<T> {
  private final String myName;

  protected EventField(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** Puts the value into the event data. */
  abstract void addData(@NotNull com.intellij.internal.statistic.eventLog.FeatureUsageData data, T value);
}
