/*
 * Logs three counter events for a find-usages notification: when it is shown, when its options are
 * shown, and when it is disabled. Each method sends a bare event name under the same group, with
 * no extra data fields.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public final class GoFindUsagesNotificationUsageCollector {
  private static final String GROUP_ID = "go.find.usages.notification";

  /**
   * The project parameter is nullable, so these events can be logged without a project.
   */
  public static void triggerShown(@Nullable Project project) {
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "shown");
  }

  public static void triggerOptionsShown(@Nullable Project project) {
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "options.shown");
  }

  public static void triggerDisabled(@Nullable Project project) {
    FUCounterUsageLogger.getInstance().logEvent(project, GROUP_ID, "disabled");
  }
}
