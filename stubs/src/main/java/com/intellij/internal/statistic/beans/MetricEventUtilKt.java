// Stand-in for the host: MetricEventUtilKt, adds a metric when a setting differs from its default.
package com.intellij.internal.statistic.beans;

import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class MetricEventUtilKt {
  private MetricEventUtilKt() {
  }

  public static <T> void addBoolIfDiffers(@NotNull Set<? super MetricEvent> set,
                                          @NotNull T settingsBean,
                                          @NotNull T defaultSettingsBean,
                                          @NotNull Function<? super T, Boolean> valueFunction,
                                          @NotNull String eventId) {
    Boolean value = valueFunction.apply(settingsBean);
    if (!Objects.equals(value, valueFunction.apply(defaultSettingsBean))) {
      set.add(MetricEventFactoryKt.newBooleanMetric(eventId, Boolean.TRUE.equals(value)));
    }
  }
}
