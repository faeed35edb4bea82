// Stand-in for the host: makes the handlers of the standard refactorings.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class RefactoringActionHandlerFactory {
  private static final RefactoringActionHandlerFactory INSTANCE = new RefactoringActionHandlerFactory();

  public static @NotNull RefactoringActionHandlerFactory getInstance() {
    return INSTANCE;
  }

  /** The rename refactoring, which asks for the new name in a dialog; the dialog needs a screen. */
  public @NotNull RefactoringActionHandler createRenameHandler() {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        throw new UnsupportedOperationException("renaming asks for the new name in a dialog, which needs a screen");
      }

      @Override
      public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
        throw new UnsupportedOperationException("renaming asks for the new name in a dialog, which needs a screen");
      }
    };
  }
}
