/*
 * Reports once per application whether the debugger binary path in use differs from the bundled
 * one, as a single boolean "custom.delve.path" event in group "go.debugger.settings". The event is
 * declared on GROUP when the class loads, and getMetrics emits exactly one metric built from that
 * declaration.
 */
package com.selradex.statistics;

import com.selradex.execution.GoRunUtil;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;
import com.intellij.openapi.util.io.FileUtil;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnstableApiUsage")
public final class GoDebuggerSettingsUsageCollector extends ApplicationUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("go.debugger.settings", 1);
  private static final EventId1<Boolean> CUSTOM_PATH = GROUP.registerEvent("custom.delve.path", EventFields.Enabled);

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics() {
    // Both lookups get a null argument; the flag is the negation of FileUtil.filesEqual, so
    // identical paths report false and any other path reports true.
    return Collections.singleton(CUSTOM_PATH.metric(!FileUtil.filesEqual(GoRunUtil.dlv(null), GoRunUtil.getBundledDlv(null))));
  }
}
