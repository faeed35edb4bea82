/*
 * Reports, per project, which of three Go import and comment code-style options differ from their
 * defaults, as usage metrics under the "go.settings.codeStyle" group. getMetrics reads the
 * project's code-style settings, builds a fresh copy to compare against, and checks each option
 * field by field, so an untouched configuration yields an empty set.
 */
package com.selradex.statistics;

import com.selradex.formatter.settings.GoCodeStyleSettings;
import com.intellij.application.options.CodeStyle;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventUtilKt;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public class GoCodeStyleStatisticsCollector extends ProjectUsagesCollector {
  @NotNull
  @Override
  public String getGroupId() {
    return "go.settings.codeStyle";
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    CodeStyleSettings settings = CodeStyle.getSettings(project);
    GoCodeStyleSettings usageState = settings.getCustomSettings(GoCodeStyleSettings.class);
    // The newly constructed GoCodeStyleSettings is the baseline, e.g. if the project has
    // USE_BACK_QUOTES_FOR_IMPORTS true and this instance has false, one "useBackQuotesForImports"
    // event is added.
    GoCodeStyleSettings baseState = new GoCodeStyleSettings(settings);
    Set<MetricEvent> result = new HashSet<>();
    // Each call adds at most one event, so a new option needs its own line with its own event
    // name.
    MetricEventUtilKt.addBoolIfDiffers(result, usageState, baseState, s -> s.USE_BACK_QUOTES_FOR_IMPORTS, "useBackQuotesForImports");
    MetricEventUtilKt.addBoolIfDiffers(result, usageState, baseState, s -> s.ADD_PARENTHESES_FOR_SINGLE_IMPORT, "addParenthesesForSingleImport");
    MetricEventUtilKt.addBoolIfDiffers(result, usageState, baseState, s -> s.ADD_LEADING_SPACE_TO_COMMENTS, "addLeadingSpaceToComments");
    return result;
  }
}
