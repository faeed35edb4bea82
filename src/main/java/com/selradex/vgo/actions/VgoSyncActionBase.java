/*
 * Base for actions on a go.mod file. update leaves the action shown only when the project has
 * integration enabled, the selected file is named go.mod and the subclass's isAvailable agrees,
 * otherwise it hides and disables it. actionPerformed resolves the project and owning IDE module
 * and hands them to the subclass.
 */
package com.selradex.vgo.actions;

import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

abstract class VgoSyncActionBase extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // getRequiredData throws if the context carries no file; update has already hidden the action
    // in that case.
    final VirtualFile file = e.getRequiredData(CommonDataKeys.VIRTUAL_FILE);
    // The module is null for files outside any IDE module, so subclasses must accept a null
    // module.
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    actionPerformed(project, module, file);
  }

  abstract void actionPerformed(Project project, Module module, VirtualFile file);

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null && VgoProjectSettings.getInstance(project).isIntegrationEnabled()) {
      VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
      if (file != null && VgoUtil.GO_MOD.equals(file.getName()) && isAvailable(project, file)) {
        // Returning here leaves the presentation untouched instead of hiding it.
        return;
      }
    }
    e.getPresentation().setEnabledAndVisible(false);
  }

  abstract boolean isAvailable(Project project, VirtualFile file);
}
