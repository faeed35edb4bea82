// Stand-in for the host: makes the handlers of the standard refactorings.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.rename.RenameDialog;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;

import org.jetbrains.annotations.NotNull;

public class RefactoringActionHandlerFactory {
  private static final RefactoringActionHandlerFactory INSTANCE = new RefactoringActionHandlerFactory();

  public static @NotNull RefactoringActionHandlerFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The rename refactoring of the first element (from an editor: the data context's element) in a {@link RenameDialog}.
   * Without a screen it throws HeadlessException.
   */
  public @NotNull RefactoringActionHandler createRenameHandler() {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        invoke(project, new PsiElement[]{dataContext.getData(CommonDataKeys.PSI_ELEMENT)}, dataContext);
      }

      @Override
      public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
        if (GraphicsEnvironment.isHeadless()) throw new HeadlessException();
        new RenameDialog(project, elements[0]).show();
      }
    };
  }
}
