// Stand-in for the host: NewProjectWizardStep, a step of the new project wizard: its fields and what it sets up.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

interface NewProjectWizardStep {
  val context: WizardContext

  fun setupUI(builder: Panel) {}

  fun setupProject(project: Project) {}
}
