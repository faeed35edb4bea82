package com.selradex.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the directory selected in the project view (attaching or detaching it as a content
 * root of the module).
 */
public abstract class GoGopathDirectoryActionBase extends AnAction {
  /**
   * The selected directory, or null when the selection is no directory (or there is no project).
   */
  @Nullable
  protected static VirtualFile getContextDirectory(@NotNull AnActionEvent e, @Nullable Project project) {
    if (project == null || project.isDisposed()) return null;
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    return file != null && file.isValid() && file.isDirectory() ? file : null;
  }

  /**
   * Adds or removes a content root of a module.
   */
  public static final class GoAttachDetachContentRootUndoableAction {
    private GoAttachDetachContentRootUndoableAction() {
    }

    public static void attach(@NotNull Module module, @NotNull VirtualFile root) {
      if (!module.isDisposed()) ModuleRootModificationUtil.addContentRoot(module, root);
    }

    public static void detach(@NotNull Module module, @NotNull VirtualFile root) {
      if (!module.isDisposed()) ModuleRootModificationUtil.removeContentRoot(module, root);
    }
  }
}
