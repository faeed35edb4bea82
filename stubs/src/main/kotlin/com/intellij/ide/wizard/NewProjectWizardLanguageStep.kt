// Stand-in for the host: NewProjectWizardLanguageStep, the wizard step where the language of the new project is picked.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext

open class NewProjectWizardLanguageStep(override val context: WizardContext) : NewProjectWizardStep
