/*
 * Logs a counter event each time a Go completion insertion handler runs, tagged with which handler
 * it was. The handler is sent as its HandlerId constant name, and HandlerIdValidationRule checks
 * recorded values against the same enum under the rule id "go_completion_handler_id", so constants
 * and accepted values stay in step.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalEnumCustomValidationRule;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class GoCompletionUsageCollector {
  private static final String GROUP_ID = "go.completion.usages";

  /**
   * The "handler_id" field carries handlerId.name(), e.g. "TEST_TEMPLATE".
   */
  public static void insertionHandlerCalled(@NotNull Project project, @NotNull HandlerId handlerId) {
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "insertion.handler.called",
                                                new FeatureUsageData().addData("handler_id", handlerId.name()));
  }

  public static class HandlerIdValidationRule extends LocalEnumCustomValidationRule {
    public HandlerIdValidationRule() {
      super("go_completion_handler_id", HandlerId.class);
    }
  }

  /**
   * Renaming a constant changes the logged value, since name() is what gets sent.
   */
  public enum HandlerId {
    METHOD_TEMPLATE,
    TEST_TEMPLATE,
    BENCHMARK_TEMPLATE,
    IMPLEMENT_INTERFACE,
    BENCHMARK_LOOP_TEMPLATE,
    IF_VALUE_NOT_NIL_TEMPLATE,
    FUZZ_TEMPLATE,
  }
}
