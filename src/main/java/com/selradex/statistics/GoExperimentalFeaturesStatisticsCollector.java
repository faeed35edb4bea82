/*
 * Reports, application-wide, whether the type-parameters (generics) support setting in Go code
 * insight differs from its default, under the "go.experimental.features" group. getMetrics
 * compares the shared settings instance with a freshly constructed one and emits a "generics"
 * boolean event only when they disagree, giving an empty set otherwise.
 */
package com.selradex.statistics;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventUtilKt;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class GoExperimentalFeaturesStatisticsCollector extends ApplicationUsagesCollector {
  @NotNull
  @Override
  public String getGroupId() {
    return "go.experimental.features";
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics() {
    GoCodeInsightSettings settings = GoCodeInsightSettings.getInstance();
    // The new instance supplies the baseline values to compare against.
    GoCodeInsightSettings defaultSettings = new GoCodeInsightSettings();
    Set<MetricEvent> result = new HashSet<>();
    MetricEventUtilKt.addBoolIfDiffers(result, settings, defaultSettings, GoCodeInsightSettings::isEnableTypeParametersSupport, "generics");
    return result;
  }
}
