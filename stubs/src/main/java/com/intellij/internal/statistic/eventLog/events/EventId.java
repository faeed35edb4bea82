// Stand-in for the host: EventId, a usage event without values.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventId {
  private final EventLogGroup myGroup;
  private final String myEventId;

  public EventId(@NotNull EventLogGroup group, @NotNull String eventId) {
    myGroup = group;
    myEventId = eventId;
  }

  public void log() {
    log(null);
  }

  public void log(@Nullable Project project) {
    FUCounterUsageLogger.getInstance().logEvent(project, myGroup.getId(), myEventId, new FeatureUsageData());
  }

  public @NotNull MetricEvent metric() {
    return new MetricEvent(myEventId, new FeatureUsageData());
  }
}
