/*
 * Declares one counter event group, at version 1, with five events, one for each thing the
 * migration meets. Each trigger method logs its event once and attaches no data, so only the
 * counts are recorded. The host's statistics system finds the group through getGroup.
 */
package com.selradex.statistics;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

/**
 * Counts what the conversion of old project models (Go SDK as a JDK-like SDK, GOPATH in module
 * files) met.
 */
public final class GoProjectModelMigrationUsageCollector extends CounterUsagesCollector {
  /**
   * The group id and version go out with every event, so changing the set of events calls for a
   * new version number.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("go.project.model.migration", 1);
  private static final EventId MODULE = GROUP.registerEvent("module");
  private static final EventId JDK_TYPE = GROUP.registerEvent("jdk.type");
  private static final EventId GO_PATH = GROUP.registerEvent("go.path");
  private static final EventId GO_SDK = GROUP.registerEvent("go.sdk");
  private static final EventId SDK_REFERENCE = GROUP.registerEvent("sdk.reference");

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  public static void triggerModule() {
    MODULE.log();
  }

  public static void triggerJdkType() {
    JDK_TYPE.log();
  }

  public static void triggerGoPath() {
    GO_PATH.log();
  }

  public static void triggerGoSdk() {
    GO_SDK.log();
  }

  public static void triggerSdkReference() {
    SDK_REFERENCE.log();
  }
}
