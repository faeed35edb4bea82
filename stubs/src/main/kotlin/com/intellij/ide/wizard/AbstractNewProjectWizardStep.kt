// Stand-in for the host: AbstractNewProjectWizardStep, a wizard step that shares its parent's context.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext

abstract class AbstractNewProjectWizardStep(val parentStep: NewProjectWizardStep) : NewProjectWizardStep {
  override val context: WizardContext get() = parentStep.context
}
