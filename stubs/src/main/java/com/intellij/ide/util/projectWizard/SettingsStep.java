// Stand-in for the host: SettingsStep, the wizard page a module builder adds its fields to.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public interface SettingsStep {
  @NotNull WizardContext getContext();

  void addSettingsField(@NotNull String label, @NotNull JComponent field);
}
