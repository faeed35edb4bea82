// Stand-in for the host: LanguageNewProjectWizard, a language offered by the new project wizard, with the step it adds.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext

interface LanguageNewProjectWizard {
  val name: String

  fun isEnabled(context: WizardContext): Boolean = true

  fun createStep(parent: NewProjectWizardLanguageStep): NewProjectWizardStep
}
