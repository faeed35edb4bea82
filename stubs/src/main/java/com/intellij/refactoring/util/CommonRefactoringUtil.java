// Stand-in for the host: error reporting and write checks shared by refactorings.
package com.intellij.refactoring.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GraphicsEnvironment;

public final class CommonRefactoringUtil {
  private CommonRefactoringUtil() {
  }

  /** Shown as an error; without a screen there is no hint to show: the message is thrown to the caller of the refactoring. */
  public static void showErrorHint(@NotNull Project project, @Nullable Editor editor, @NotNull String message,
                                   @NotNull String title, @Nullable String helpId) {
    if (GraphicsEnvironment.isHeadless()) throw new RefactoringErrorHintException(message);
    Messages.showErrorDialog(project, "<html>" + message + "</html>", title);
  }

  public static @NotNull String htmlEmphasize(@NotNull String text) {
    return "<b><code>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</code></b>";
  }

  /** Whether the file can be written to. */
  public static boolean checkReadOnlyStatus(@NotNull PsiFile file) {
    return checkReadOnlyStatus(file.getProject(), file);
  }

  /** Whether the file of the element can be written to (an element outside any file can). */
  public static boolean checkReadOnlyStatus(@NotNull Project project, @NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile == null || virtualFile.isWritable();
  }

  public static class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(@NotNull String message) {
      super(message);
    }
  }
}
