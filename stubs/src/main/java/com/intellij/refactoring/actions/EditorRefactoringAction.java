// Stand-in for the host: a refactoring action of the editor (at its caret or selection), with its text; the documents are committed before it runs.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class EditorRefactoringAction extends BaseRefactoringAction {
  protected EditorRefactoringAction(@NotNull String text) {
    getTemplatePresentation().setText(text);
  }

  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
    return false;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project != null) PsiDocumentManager.getInstance(project).commitAllDocuments();
    super.actionPerformed(e);
  }
}
