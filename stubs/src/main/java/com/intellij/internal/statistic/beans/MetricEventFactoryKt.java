// Stand-in for the host: MetricEventFactoryKt, makers of metric events.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import org.jetbrains.annotations.NotNull;

public final class MetricEventFactoryKt {
  private MetricEventFactoryKt() {
  }

  public static @NotNull MetricEvent newMetric(@NotNull String eventId, @NotNull FeatureUsageData data) {
    return new MetricEvent(eventId, data);
  }

  /** An event whose "enabled" value is the flag. */
  public static @NotNull MetricEvent newBooleanMetric(@NotNull String eventId, boolean enabled) {
    return new MetricEvent(eventId, new FeatureUsageData().addData("enabled", enabled));
  }
}
