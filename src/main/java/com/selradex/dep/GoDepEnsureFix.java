/*
 * Quick fix that runs dep ensure in the dep project root enclosing the problem's file and then
 * clears that root's notifications. applyFix works out the element's file and module, asks
 * GoDepUtil for the enclosing dep project root, and stops quietly when any of these comes back
 * null.
 */
package com.selradex.dep;

import com.selradex.util.GoUtil;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class GoDepEnsureFix implements LocalQuickFix, HighPriorityAction {
  @NlsSafe private static final String NAME = "dep ensure";

  @NotNull
  @Override
  public String getFamilyName() {
    return NAME;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Nothing happens for a missing or invalidated element, or when dep integration is switched
    // off in the project settings.
    if (element == null || !element.isValid() || !GoDepProjectSettings.getInstance(project).isIntegrationEnabled()) return;

    PsiFile file = element.getContainingFile();
    // An element whose file has no virtual file gives null here, and that null is still passed on
    // to the root lookup.
    VirtualFile currentFile = file != null ? file.getVirtualFile() : null;
    Module module = GoUtil.module(element);
    if (module == null) return;

    VirtualFile parentDepProjectRoot = GoDepUtil.findParentDepProjectRoot(module, currentFile);
    if (parentDepProjectRoot != null) {
      GoDepUtil.depEnsure(project, parentDepProjectRoot);
      // The manager is null for a module that has no status tracker, for example while integration
      // is disabled. In that case the command still runs but no notifications are cleared.
      GoDepNotificationsManager manager = GoDepIntegrationManager.getInstance(project).getNotificationsManager(module);
      if (manager != null) {
        manager.removeAllNotifications(parentDepProjectRoot);
      }
    }
  }
}
