/*
 * Shared logic for intentions that run a go:generate comment. It finds the comment's file and asks
 * the subclass for an executor. It runs that executor and refreshes the virtual file system when
 * the run succeeds. Subclasses provide createExecutor and can narrow availability through the
 * protected isAvailable overload.
 */
package com.selradex.intentions.generate;

import com.selradex.editor.marker.GoRunGenerateLineMarkerProvider;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoExecutor;
import com.intellij.codeInsight.daemon.LineMarkerSettings;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoRunGenerateCommentIntentionBase extends GoBaseIntentionAction implements Iconable {
  /**
   * When true, the intention ignores whether the go generate line marker is enabled.
   */
  private final boolean myIgnoreLineMarkerSettings;

  public GoRunGenerateCommentIntentionBase(boolean ignoreLineMarkerSettings) {
    myIgnoreLineMarkerSettings = ignoreLineMarkerSettings;
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.RunConfigurations.TestState.Run;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // If the go generate line marker is on, the intention is hidden unless this instance was built
    // to ignore that setting.
    if (!myIgnoreLineMarkerSettings &&
        LineMarkerSettings.getSettings().isEnabled(new GoRunGenerateLineMarkerProvider())) return false;
    // findFile returns a VirtualFile, so this calls the protected overload a subclass may
    // override. That check runs before the comment check, and either one failing makes the
    // intention unavailable.
    return isAvailable(findFile(element), element) && GoPsiUtil.isFlaggedComment(element, "go:generate");
  }

  /**
   * The default only requires a local Go file; subclasses add their own conditions.
   */
  protected boolean isAvailable(@Nullable VirtualFile virtualFile, @NotNull PsiElement element) {
    return virtualFile != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    VirtualFile file = findFile(element);
    if (file != null) {
      GoExecutor goExecutor = createExecutor(project, file, element);
      if (goExecutor != null) {
        // The refresh runs only when the result status is SUCCEEDED, so files written by the
        // generator become visible; failed runs leave the file system view as it was.
        goExecutor.executeWithOutput(executionResult -> {
          if (executionResult.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) {
            VirtualFileManager.getInstance().asyncRefresh(null);
          }
        });
      }
    }
  }

  @Nullable
  protected abstract GoExecutor createExecutor(@NotNull Project project, @NotNull VirtualFile file, @NotNull PsiElement element);

  @Nullable
  private static VirtualFile findFile(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file.getVirtualFile();
    // The result is null unless the element sits in a GoFile whose virtual file is on the local
    // file system. Files in archives or in memory therefore make the intention unavailable.
    return file instanceof GoFile && virtualFile != null && virtualFile.isInLocalFileSystem() ? virtualFile : null;
  }
}
