/*
 * Action that restores goroutines hidden in a dump panel, which it finds through the event's data
 * context. With no panel the action is hidden and disabled. With a panel it stays visible but is
 * enabled only while the panel reports hidden threads.
 */
package com.selradex.dlv.dump;

import com.selradex.i18n.GoBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class DlvResetHiddenGoroutinesAction extends AnAction implements DumbAware {
  public DlvResetHiddenGoroutinesAction() {
    super(GoBundle.message("action.ResetHiddenAction.text"), GoBundle.message("action.ResetHiddenAction.description"), AllIcons.General.Reset);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DlvDumpPanel panel = DlvDumpPanel.getPanelFromContext(e.getDataContext());
    Presentation presentation = e.getPresentation();
    if (panel == null) {
      presentation.setEnabledAndVisible(false);
    }
    else {
      // Only the enabled flag is set on this branch, so visibility keeps whatever value the
      // presentation already had.
      presentation.setEnabled(panel.hasHiddenThreads());
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DlvDumpPanel panel = DlvDumpPanel.getPanelFromContext(e.getDataContext());
    // The panel is looked up and null-checked again at click time, because the context then may
    // carry no panel.
    if (panel != null) {
      panel.resetHiddenThreads();
    }
  }
}
