/*
 * Counts debugger sessions by how they were started and records the major.minor version of the Go
 * target being debugged. Both events are registered on one group when the class loads, and callers
 * go through the three static methods rather than the event fields.
 */
package com.selradex.statistics;

import com.selradex.dlv.DlvGoVersion;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class GoDebuggerUsageCollector extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("go.debugger.usages.trigger", 2);
  /**
   * Only the two listed strings are valid for "kind"; triggerUsualRun and triggerLocalAttach each
   * pass one of them.
   */
  private static final EventId1<String> DEBUGGER_USED = GROUP.registerEvent("debugger.used",
                                                                            EventFields.String("kind", Arrays.asList("usual", "localAttach")));
  /**
   * The version value is checked against the regular expression referenced as "version" rather
   * than against a fixed list.
   */
  private static final EventId1<String> TARGET_GO_VERSION = GROUP.registerEvent("target.go.version.detected",
                                                                                EventFields.StringValidatedByRegexp("version", "version"));

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  public static void triggerUsualRun(@NotNull Project project) {
    DEBUGGER_USED.log(project, "usual");
  }

  public static void triggerLocalAttach(@NotNull Project project) {
    DEBUGGER_USED.log(project, "localAttach");
  }

  /**
   * No project is passed, so this event is not tied to one. Only major and minor are joined, e.g.
   * major 1 and minor 18 log "1.18".
   */
  public static void logGoTargetVersion(@NotNull DlvGoVersion targetGoVersion) {
    TARGET_GO_VERSION.log(targetGoVersion.getMajor() + "." + targetGoVersion.getMinor());
  }
}
