// Stand-in for the host: AbstractNewProjectDialog, the new project dialog built from a root step (not shown without a screen).
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

public abstract class AbstractNewProjectDialog {
  protected abstract DefaultActionGroup createRootStep();

  public void show() {
  }
}
