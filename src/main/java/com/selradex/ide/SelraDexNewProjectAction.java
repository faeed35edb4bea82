/*
 * Shows the new-project wizard with a GoNewProjectStep as its root action group, so the wizard's
 * entries come from that step.
 */
package com.selradex.ide;

import com.intellij.ide.util.projectWizard.AbstractNewProjectDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ComponentNotRegistered")
public class SelraDexNewProjectAction extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // A new dialog is built on each action run.
    new AbstractNewProjectDialog() {
      @Override
      protected DefaultActionGroup createRootStep() {
        return new GoNewProjectStep<>();
      }
    }.show();
  }
}
