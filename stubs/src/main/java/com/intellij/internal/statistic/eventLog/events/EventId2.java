// Stand-in for the host: EventId2, a usage event with two values.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventId2<T1, T2> {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final EventField<T1> myField1;
  private final EventField<T2> myField2;

  public EventId2(@NotNull EventLogGroup group, @NotNull String eventId, @NotNull EventField<T1> field1, @NotNull EventField<T2> field2) {
    myGroup = group;
    myEventId = eventId;
    myField1 = field1;
    myField2 = field2;
  }

  public void log(T1 value1, T2 value2) {
    log(null, value1, value2);
  }

  public void log(@Nullable Project project, T1 value1, T2 value2) {
    FUCounterUsageLogger.getInstance().logEvent(project, myGroup.getId(), myEventId, data(value1, value2));
  }

  public @NotNull MetricEvent metric(T1 value1, T2 value2) {
    return new MetricEvent(myEventId, data(value1, value2));
  }

  private @NotNull FeatureUsageData data(T1 value1, T2 value2) {
    FeatureUsageData data = new FeatureUsageData();
    myField1.addData(data, value1);
    myField2.addData(data, value2);
    return data;
  }
}
