/*
 * Feeds usage statistics: getMetrics scans the project's run configurations, and for each Go one
 * it reads two environment values through GoRunUtil and records them as events of one event log
 * group, which getGroup returns.
 */
package com.selradex.statistics

import com.selradex.execution.GoRunConfigurationBase
import com.selradex.execution.GoRunUtil
import com.intellij.execution.RunManager
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project

/**
 * Collects "GOOS" and "GOARCH" parameters from run configuration environment variables.
 */
class GoRunConfigurationStatisticsCollector : ProjectUsagesCollector() {

  /**
   * Event group id and version; both events below are registered on it, so getGroup and getMetrics
   * share the same group.
   */
  private val GROUP = EventLogGroup("go.run.configurations", 1)
  /**
   * The value field is declared with the listed OS names as its allowed values.
   */
  private val GOOS_ENV_VAR: EventId1<String> = GROUP.registerEvent("GOOS", EventFields.String(
    "value",
    listOf("android", "darwin", "dragonfly", "freebsd", "illumos", "ios", "js", "linux", "netbsd", "openbsd", "plan9", "solaris", "windows")
  ))
  private val GOARCH_ENV_VAR: EventId1<String> = GROUP.registerEvent("GOARCH", EventFields.String(
    "value",
    listOf("amd64", "386", "arm", "arm64", "ppc64le", "ppc64", "mips64le", "mips64", "mipsle", "mips", "s390x", "wasm")
  ))

  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    val usages = HashSet<MetricEvent>()

    RunManager.getInstance(project).allConfigurationsList.filterIsInstance<GoRunConfigurationBase<*>>().forEach {
      // A null result adds no event, so each Go configuration contributes zero, one or two events.
      GoRunUtil.getEnvironmentVariable(it, "GOOS")?.let { goos ->
        usages.add(GOOS_ENV_VAR.metric(goos))
      }
      GoRunUtil.getEnvironmentVariable(it, "GOARCH")?.let { goarch ->
        usages.add(GOARCH_ENV_VAR.metric(goarch))
      }
    }

    return usages
  }
}
