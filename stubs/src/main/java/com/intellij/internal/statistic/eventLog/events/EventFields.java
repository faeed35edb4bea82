// Stand-in for the host: EventFields, makers of event fields.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventFields {
  public static final EventField<Boolean> Enabled = Boolean("enabled");

  private EventFields() {
  }

  public static @NotNull EventField<Boolean> Boolean(@NotNull String name) {
    return new EventField<Boolean>(name) {
      @Override
      void addData(@NotNull FeatureUsageData data, Boolean value) {
        data.addData(getName(), value != null && value);
      }
    };
  }

  /** A string field; a value outside {@code allowedValues} is recorded as "other". */
  public static @NotNull EventField<String> String(@NotNull String name, @NotNull List<String> allowedValues) {
    return new EventField<String>(name) {
      @Override
      void addData(@NotNull FeatureUsageData data, @Nullable String value) {
        data.addData(getName(), value != null && allowedValues.contains(value) ? value : "other");
      }
    };
  }

  /** A string field checked by the named regular expression of the statistics rules (not checked here). */
  public static @NotNull EventField<String> StringValidatedByRegexp(@NotNull String name, @NotNull String regexpRef) {
    return new EventField<String>(name) {
      @Override
      void addData(@NotNull FeatureUsageData data, @Nullable String value) {
        data.addData(getName(), value);
      }
    };
  }
}
