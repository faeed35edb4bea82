// Stand-in for the host: FeatureUsageData, the named values recorded with a usage event.
package com.intellij.internal.statistic.eventLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class FeatureUsageData {
  private final Map<String, Object> myData = new LinkedHashMap<>();

  public @NotNull FeatureUsageData addData(@NotNull String key, String value) {
    myData.put(key, value);
    return this;
  }

  public @NotNull FeatureUsageData addData(@NotNull String key, boolean value) {
    myData.put(key, value);
    return this;
  }

  public @NotNull Map<String, Object> build() {
    return Collections.unmodifiableMap(myData);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FeatureUsageData && Objects.equals(myData, ((FeatureUsageData)o).myData);
  }

  @Override
  public int hashCode() {
    return myData.hashCode();
  }

  @Override
  public String toString() {
    return myData.toString();
  }
}
