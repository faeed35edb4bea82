// Stand-in for the host: ApplicationUsagesCollector, reports application-wide state as metric events.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ApplicationUsagesCollector {
  /** The group; collectors that only give an id and a version get a group made from them. */
  public EventLogGroup getGroup() {
    return new EventLogGroup(getGroupId(), getVersion());
  }

  public @NotNull String getGroupId() {
    return getGroup().getId();
  }

  public int getVersion() {
    return getGroup().getVersion();
  }

  public abstract @NotNull Set<MetricEvent> getMetrics();
}
