// Stand-in for the host: EditSourceAction, opens the source of the selected element.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.pom.Navigatable;

import org.jetbrains.annotations.NotNull;

public class EditSourceAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    // Reads only the single NAVIGATABLE; the platform action navigates each element of
    // NAVIGATABLE_ARRAY.
    Navigatable navigatable = e.getData(CommonDataKeys.NAVIGATABLE);
    e.getPresentation().setEnabled(navigatable != null && navigatable.canNavigateToSource());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Navigatable navigatable = e.getData(CommonDataKeys.NAVIGATABLE);
    if (navigatable != null && navigatable.canNavigateToSource()) navigatable.navigate(true);
  }
}
