// Stand-in for the host: LanguageRuntimeConfigurable, the settings form of a language runtime on a run target.
package com.intellij.execution.target

import com.intellij.execution.target.LanguageRuntimeType.VolumeDescriptor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.Row
import com.intellij.ui.layout.RowBuilder
import java.util.function.Supplier
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** The fields write what is typed straight into the configuration, so there is nothing to apply. */
open class LanguageRuntimeConfigurable(private val runtimeConfig: LanguageRuntimeConfiguration,
                                       targetType: TargetEnvironmentType<*>,
                                       targetProvider: Supplier<out TargetEnvironmentConfiguration?>,
                                       project: Project) : Configurable {
  open fun RowBuilder.addMainPanelUI() {
  }

  open fun RowBuilder.addAdditionalPanelUI() {
  }

  /** A row to edit where the volume lives on the target; empty means a temporary directory. */
  protected fun RowBuilder.addVolumeUI(volumeDescriptor: VolumeDescriptor) {
    row(volumeDescriptor.wizardLabel) {
      browsableTextField(volumeDescriptor.browsingTitle,
                         PropertyBinding({ runtimeConfig.getTargetPathValue(volumeDescriptor) ?: "" },
                                         { runtimeConfig.setTargetPath(volumeDescriptor, it) }))
    }
  }

  override fun getDisplayName(): String = runtimeConfig.typeId

  override fun createComponent(): JComponent {
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    val builder = object : RowBuilder {
      override fun row(label: String?, init: Row.() -> Unit): Row {
        val row = Row(label)
        row.init()
        panel.add(row.component)
        return row
      }
    }
    builder.addMainPanelUI()
    builder.addAdditionalPanelUI()
    return panel
  }

  override fun isModified(): Boolean = false

  override fun apply() {
  }
}
