// Stand-in for the host: MetricEvent, one state value reported by a usages collector.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds an event id and optional data; equality, hash and text all use both, and null data is left
 * out of the text.
 */
public final class MetricEvent {
  private final String myEventId;
  private final @Nullable FeatureUsageData myData;

  public MetricEvent(@NotNull String eventId, @Nullable FeatureUsageData data) {
    myEventId = eventId;
    myData = data;
  }

  public @Nullable FeatureUsageData getData() {
    return myData;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetricEvent && myEventId.equals(((MetricEvent)o).myEventId) && Objects.equals(myData, ((MetricEvent)o).myData);
  }

  @Override
  public int hashCode() {
    return 31 * myEventId.hashCode() + Objects.hashCode(myData);
  }

  @Override
  public String toString() {
    return myEventId + (myData != null ? " " + myData : "");
  }
}
