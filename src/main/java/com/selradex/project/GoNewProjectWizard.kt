/*
 * Adds a "Go" language option to the new-project wizard, available only in IntelliJ IDEA Ultimate.
 * Its step embeds the settings panel of a `VgoProjectGeneratorPeer`. When the project is set up,
 * it passes that same peer to `VgoModuleBuilder`, so the values entered in the panel drive the
 * module commit.
 */
package com.selradex.project

import com.selradex.vgo.wizard.VgoModuleBuilder
import com.selradex.vgo.wizard.VgoProjectGeneratorPeer
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.LanguageNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardLanguageStep
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.PlatformUtils

class GoNewProjectWizard : LanguageNewProjectWizard {
  override val name: String = "Go"
  override fun isEnabled(context: WizardContext): Boolean = PlatformUtils.isIdeaUltimate()

  override fun createStep(parent: NewProjectWizardLanguageStep): Step = Step(parent)

  class Step(parent: NewProjectWizardLanguageStep) : AbstractNewProjectWizardStep(parent) {
    // One peer per step, shared between `setupUI` and `setupProject`.
    private val peer = VgoProjectGeneratorPeer()

    override fun setupUI(builder: Panel) {
      builder.row {
        // The panel is disposed along with the wizard context.
        cell(peer.createSettingsPanel(context.disposable, null))
      }
    }

    override fun setupProject(project: Project) {
      VgoModuleBuilder(peer, true).commit(project)
    }

  }
}
