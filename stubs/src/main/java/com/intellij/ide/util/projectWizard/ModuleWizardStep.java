// Stand-in for the host: ModuleWizardStep, one page of a module wizard.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
  public abstract JComponent getComponent();
}
