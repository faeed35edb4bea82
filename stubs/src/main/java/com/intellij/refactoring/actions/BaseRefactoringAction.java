// Stand-in for the host: an action that runs a refactoring on the caret of an editor or on selected elements.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In this stub the action finds its target only from the single PSI_ELEMENT and the element at the
 * caret. The host's action also looks at the PSI_ELEMENT_ARRAY selection.
 */
public abstract class BaseRefactoringAction extends AnAction {
  protected abstract boolean isAvailableInEditorOnly();

  protected abstract boolean isEnabledOnElements(PsiElement @NotNull [] elements);

  /** Whether the refactoring applies at the element at the caret. */
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element, @NotNull Editor editor, @NotNull PsiFile file,
                                                        @NotNull DataContext context) {
    return true;
  }

  protected abstract @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext);

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataContext context = e.getDataContext();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    boolean enabled;
    if (editor != null && file != null) {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      enabled = element != null && isAvailableOnElementInEditorAndFile(element, editor, file, context);
    }
    else {
      PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
      enabled = !isAvailableInEditorOnly() && element != null && isEnabledOnElements(new PsiElement[]{element});
    }
    e.getPresentation().setEnabled(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataContext context = e.getDataContext();
    RefactoringActionHandler handler = getHandler(context);
    // With no handler, this stub just returns. The host's action shows a "Cannot perform
    // refactoring" error hint instead.
    if (project == null || handler == null) return;
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (editor != null && file != null) {
      handler.invoke(project, editor, file, context);
      return;
    }
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (element != null && !isAvailableInEditorOnly()) handler.invoke(project, new PsiElement[]{element}, context);
  }
}
