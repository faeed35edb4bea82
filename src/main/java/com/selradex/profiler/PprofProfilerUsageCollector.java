/*
 * Records profiler runs in the feature usage statistics log and checks the profiler ids that are
 * reported. triggerUsed logs one "profiler.used" event in group GROUP_ID, with the id stored as
 * "profiler_id". The nested rule handles the rule id "pprof_profiler_id" and checks the reported
 * value against the available profiler configuration types.
 */
package com.selradex.profiler;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.internal.statistic.utils.PluginInfoDetectorKt;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.configurations.ProfilerConfigurationType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PprofProfilerUsageCollector {

  private static final String GROUP_ID = "pprof.profiler.usages.trigger";
  private static final String PROFILER_USED = "profiler.used";

  public static void triggerUsed(@NotNull Project project, @NotNull String profilerId) {
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, PROFILER_USED,
                                                new FeatureUsageData().addData("profiler_id", profilerId));
  }

  public static class PprofProfilerIdRuleValidator extends CustomValidationRule {
    @Override
    public boolean acceptRuleId(@Nullable String ruleId) {
      return "pprof_profiler_id".equals(ruleId);
    }

    @NotNull
    @Override
    protected ValidationResultType doValidate(@NotNull String reportedProfilerId, @NotNull EventContext context) {
      // An id that matches a type from a JetBrains-developed plugin is ACCEPTED, and an id that
      // matches a type from another plugin is THIRD_PARTY. An id matching no available type falls
      // through to REJECTED. If several types share an id, the first one found decides the result.
      for (ProfilerConfigurationType<?> configurationType : ProfilerConfigurationType.Companion.availableEPs()) {
        if (reportedProfilerId.equals(configurationType.getId())) {
          return PluginInfoDetectorKt.getPluginInfo(configurationType.getClass()).isDevelopedByJetBrains()
                 ? ValidationResultType.ACCEPTED
                 : ValidationResultType.THIRD_PARTY;
        }
      }
      return ValidationResultType.REJECTED;
    }
  }
}
