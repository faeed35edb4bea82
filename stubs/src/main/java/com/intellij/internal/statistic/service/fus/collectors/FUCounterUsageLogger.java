// Stand-in for the host: FUCounterUsageLogger, records usage events; here they are kept in memory.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FUCounterUsageLogger {
  private static final FUCounterUsageLogger INSTANCE = new FUCounterUsageLogger();
  private final List<String> myEvents = new ArrayList<>();

  private FUCounterUsageLogger() {
  }

  public static @NotNull FUCounterUsageLogger getInstance() {
    return INSTANCE;
  }

  public void logEvent(@Nullable Project project, @NotNull String groupId, @NotNull String eventId) {
    logEvent(project, groupId, eventId, new FeatureUsageData());
  }

  /**
   * The project is ignored and the event is only added to a list in memory, while the platform's
   * logger records it to the statistics event log.
   */
  public void logEvent(@Nullable Project project, @NotNull String groupId, @NotNull String eventId, @NotNull FeatureUsageData data) {
    synchronized (myEvents) {
      myEvents.add(groupId + "." + eventId + " " + data);
    }
  }
}
