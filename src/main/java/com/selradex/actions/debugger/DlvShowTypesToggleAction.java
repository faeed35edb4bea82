/*
 * Provides a debugger toggle that shows or hides type information in data views. It is visible
 * only while a Delve debug process is current, and its state lives in the shared DlvSettings
 * instance rather than in the action.
 */
package com.selradex.actions.debugger;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import org.jetbrains.annotations.NotNull;

public class DlvShowTypesToggleAction extends ToggleAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e);
    e.getPresentation().setEnabledAndVisible(process != null);
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    return DlvSettings.getInstance().showTypes;
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    DlvSettings.getInstance().showTypes = state;
    // Runs after the field is written, so anything reacting to the change reads the new value.
    DlvSettings.onDataViewsSettingsChanged();
  }
}
