/*
 * Menu action that opens the Go SDK settings page. Its update step shows the action only when it
 * is invoked from the main menu while the selected file is the project's home directory.
 * actionPerformed runs the inherited handling first and then shows the settings dialog.
 */
package com.selradex.actions;

import com.selradex.configuration.GoSdkConfigurable;
import com.intellij.ide.actions.EditSourceAction;
import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class GoOpenSettingsAction extends EditSourceAction {
  @Override
  public void update(@NotNull final AnActionEvent e) {
    super.update(e);
    // Both conditions must hold; the inherited update runs first, and this line then overrides
    // whatever it decided.
    e.getPresentation().setEnabledAndVisible(ActionPlaces.MAIN_MENU.equals(e.getPlace()) && isProjectDir(e));
  }

  private static boolean isProjectDir(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile virtualFile = project != null ? e.getData(CommonDataKeys.VIRTUAL_FILE) : null;
    // Each step is skipped when the value before it is null, so a missing project, a missing file
    // or a file that is not a directory all yield false.
    PsiDirectory psiDirectory = virtualFile != null ? PsiManager.getInstance(project).findDirectory(virtualFile) : null;
    return psiDirectory != null && ProjectRootsUtil.isProjectHome(psiDirectory);
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    super.actionPerformed(e);
    Project project = e.getProject();
    ShowSettingsUtil.getInstance().showSettingsDialog(project, GoSdkConfigurable.class);
  }
}
