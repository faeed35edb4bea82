// Stand-in for the host: ProjectUsagesCollector, reports the state of a project as metric events.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.CancellablePromise;

public abstract class ProjectUsagesCollector {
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

  public @NotNull Set<MetricEvent> getMetrics(@NotNull Project project) {
    return Collections.emptySet();
  }

  /** The asynchronous form, for collectors that need smart mode; nothing collects through it here. */
  public @NotNull CancellablePromise<? extends Set<MetricEvent>> getMetrics(@NotNull Project project, @NotNull ProgressIndicator indicator) {
    throw new UnsupportedOperationException("Asynchronous metrics collection is not available");
  }
}
