// Stand-in for the host: makes the handlers of the standard refactorings.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.rename.RenameProcessor;
import com.intellij.usageView.UsageViewUtil;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

public class RefactoringActionHandlerFactory {
  private static final RefactoringActionHandlerFactory INSTANCE = new RefactoringActionHandlerFactory();

  public static @NotNull RefactoringActionHandlerFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The rename refactoring of the first element: a dialog asks for the new name (filled with the element's name), then
   * RenameProcessor renames the element and its references. Without a screen the dialog throws HeadlessException.
   */
  public @NotNull RefactoringActionHandler createRenameHandler() {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        throw new UnsupportedOperationException("the plug-in renames through the handler only with the elements given");
      }

      @Override
      public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
        String name = UsageViewUtil.getShortName(elements[0]);
        String question = "Rename " + UsageViewUtil.getType(elements[0]) + " '" + name + "' and its usages to:";
        Object newName = JOptionPane.showInputDialog(null, question, "Rename", JOptionPane.QUESTION_MESSAGE, null, null, name);
        if (newName != null) new RenameProcessor(project, elements[0], (String)newName, false, false).run();
      }
    };
  }
}
