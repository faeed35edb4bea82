/*
 * Action that detaches a directory from its Go module's content roots. update decides visibility
 * from the context directory supplied by the base class, and actionPerformed hands the detach to
 * GoAttachDetachContentRootUndoableAction.
 */
package com.selradex.actions;

import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GoRemoveContentRootAction extends GoGopathDirectoryActionBase implements DumbAware {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null) {
      VirtualFile contextDirectory = getContextDirectory(e, project);
      Module module = GoUtil.module(project, contextDirectory);
      // Nothing happens without a context directory or when the module is not a Go module.
      if (contextDirectory != null && GoSdkService.getInstance(project).isGoModule(module)) {
        GoAttachDetachContentRootUndoableAction.detach(module, contextDirectory);
      }
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile contextDirectory = getContextDirectory(e, project);
    if (project != null && contextDirectory != null) {
      Module module = GoUtil.module(project, contextDirectory);
      if (module != null && GoSdkService.getInstance(project).isGoModule(GoUtil.module(project, contextDirectory))) {
        Set<VirtualFile> contentRoots = ContainerUtil.newHashSet(ModuleRootManager.getInstance(module).getContentRoots());
        // The action stays available only when the directory is itself a content root and the
        // module has other roots, so the last root is never offered. For example, roots {A, B}
        // with A selected leaves the presentation untouched, while roots {A} hides it.
        if (!(contentRoots.size() > 1 && contentRoots.contains(contextDirectory))) {
          e.getPresentation().setEnabledAndVisible(false);
        }
      }
      else {
        e.getPresentation().setEnabledAndVisible(false);
      }
    }
    else {
      e.getPresentation().setEnabledAndVisible(false);
    }
  }
}
