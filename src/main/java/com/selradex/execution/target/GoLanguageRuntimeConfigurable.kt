/*
 * Builds the settings form for a Go runtime on a run target, binding its fields directly to the
 * properties of the given GoLanguageRuntimeConfiguration. The main panel edits the Go binary path
 * and GOPATH with browse fields and shows the version read-only. The additional panel adds editors
 * for the two volumes that GoLanguageRuntimeType declares.
 */
package com.selradex.execution.target

import com.selradex.i18n.GoBundle
import com.intellij.execution.target.LanguageRuntimeConfigurable
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.openapi.project.Project
import com.intellij.ui.layout.RowBuilder
import com.intellij.ui.layout.titledRow
import com.intellij.ui.layout.toBinding
import java.util.function.Supplier

class GoLanguageRuntimeConfigurable(val config: GoLanguageRuntimeConfiguration,
                                    targetType: TargetEnvironmentType<*>,
                                    targetProvider: Supplier<out TargetEnvironmentConfiguration?>,
                                    project: Project)
  : LanguageRuntimeConfigurable(config, targetType, targetProvider, project) {

  override fun RowBuilder.addMainPanelUI() {
    titledRow()
    row(GoBundle.message("go.run.target.executable.path.label")) {
      val goBinaryTitle = GoBundle.message("go.run.target.executable.path.title")
      // toBinding reads and writes the property on the shared config object, so edits land in the
      // same instance that getState later persists.
      browsableTextField(goBinaryTitle, config::goBinaryPath.toBinding())
    }
    row(GoBundle.message("go.run.target.gopath.label")) {
      val goPathTitle = GoBundle.message("go.run.target.gopath.title")
      browsableTextField(goPathTitle, config::goPath.toBinding())
    }
    row(GoBundle.message("go.run.target.version.label")) {
      // Disabled, so the version is shown here but cannot be typed in.
      textField(config::goVersion).enabled(false)
    }
  }

  override fun RowBuilder.addAdditionalPanelUI() {
    addVolumeUI(GoLanguageRuntimeType.PROJECT_SOURCES_VOLUME)
    addVolumeUI(GoLanguageRuntimeType.COMPILED_EXECUTABLES_VOLUME)
  }
}
