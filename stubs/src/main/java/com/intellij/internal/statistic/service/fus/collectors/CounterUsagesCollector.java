// Stand-in for the host: CounterUsagesCollector, declares the group of the events a class logs as they happen.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

public abstract class CounterUsagesCollector {
  public abstract EventLogGroup getGroup();
}
