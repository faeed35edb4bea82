/*
 * Toggle action that switches the goroutine filter of a dump panel on and off. Each callback looks
 * up the panel from the event's data context: `update` shows the action only where a panel exists,
 * `isSelected` reports the panel's filter flag (false with no panel), and `setSelected` passes the
 * new state and the event to the panel.
 */
package com.selradex.dlv.dump;

import com.selradex.i18n.GoBundle;
import com.intellij.CommonBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class DlvDumpFilterGoroutinesAction extends ToggleAction implements DumbAware {
  public DlvDumpFilterGoroutinesAction() {
    super(CommonBundle.message("action.text.filter"), GoBundle.message("action.FilterStacktraces.description"), AllIcons.General.Filter);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // The base `update` runs first, so its presentation changes are in place before visibility is
    // decided from the panel lookup.
    super.update(e);
    DlvDumpPanel panel = DlvDumpPanel.getPanelFromContext(e.getDataContext());
    e.getPresentation().setEnabledAndVisible(panel != null);
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    DlvDumpPanel panel = DlvDumpPanel.getPanelFromContext(e.getDataContext());
    return panel != null && panel.isFilterSelected();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    DlvDumpPanel panel = DlvDumpPanel.getPanelFromContext(e.getDataContext());
    if (panel != null) {
      panel.setFilterSelected(e, state);
    }
  }
}
