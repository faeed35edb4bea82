/*
 * Reports, application-wide, which of three Go code-folding options differ from their defaults,
 * under the "go.settings.folding" group. getMetrics compares the shared GoFoldingSettings instance
 * with a freshly constructed one and adds one boolean event per differing option, so default
 * settings produce an empty set.
 */
package com.selradex.statistics;

import com.selradex.editor.GoFoldingSettings;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventUtilKt;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class GoFoldingSettingsStatisticsCollector extends ApplicationUsagesCollector {
  @NotNull
  @Override
  public String getGroupId() {
    return "go.settings.folding";
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics() {
    GoFoldingSettings settings = GoFoldingSettings.getInstance();
    // The fresh instance is the baseline, e.g. if isFmtStrings is true in the shared settings and
    // false here, a single "fmtStrings" event is added.
    GoFoldingSettings defaultSettings = new GoFoldingSettings();
    Set<MetricEvent> result = new HashSet<>();
    MetricEventUtilKt.addBoolIfDiffers(result, settings, defaultSettings, s -> s.isOneLineReturns, "oneLineReturns");
    MetricEventUtilKt.addBoolIfDiffers(result, settings, defaultSettings, s -> s.isOneLinePanics, "oneLinePanics");
    MetricEventUtilKt.addBoolIfDiffers(result, settings, defaultSettings, s -> s.isFmtStrings, "fmtStrings");
    return result;
  }
}
