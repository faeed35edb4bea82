/*
 * Toggle for showing pointer addresses in debugger values. Its state lives in the global
 * DlvSettings instead of in the debug process, and the toggle is visible only while a Delve
 * process is current.
 */
package com.selradex.actions.debugger;

import com.selradex.dlv.DlvDebugProcess;
import com.selradex.dlv.DlvSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import org.jetbrains.annotations.NotNull;

public class DlvShowPointerAddressesToggleAction extends ToggleAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    DlvDebugProcess process = DlvDebugProcess.getCurrentProcess(e);
    e.getPresentation().setEnabledAndVisible(process != null);
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    return DlvSettings.getInstance().showPointerAddresses;
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    DlvSettings.getInstance().showPointerAddresses = state;
    // Runs after the flag is written, so anything reacting to it sees the new value.
    DlvSettings.onDataViewsSettingsChanged();
  }
}
