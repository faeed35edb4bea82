// Stand-in for the host: EventId1, a usage event with one value.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventId1<T> {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<T> myField;

  public EventId1(@NotNull EventLogGroup group, @NotNull String eventId, @NotNull EventField<T> field) {
    myGroup = group;
    myEventId = eventId;
    myField = field;
  }

  public void log(T value) {
    log(null, value);
  }

  public void log(@Nullable Project project, T value) {
    FUCounterUsageLogger.getInstance().logEvent(project, myGroup.getId(), myEventId, data(value));
  }

  public @NotNull MetricEvent metric(T value) {
    return new MetricEvent(myEventId, data(value));
  }

  private @NotNull FeatureUsageData data(T value) {
    FeatureUsageData data = new FeatureUsageData();
    myField.addData(data, value);
    return data;
  }
}
