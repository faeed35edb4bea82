// Stand-in for the host: an editor refactoring action on the element at the caret (RenameElement, Inline, Move), handed to its handler as the data context's PSI_ELEMENT.
package com.intellij.refactoring.actions;

import com.intellij.codeInsight.navigation.actions.GotoImplementationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ElementRefactoringAction extends EditorRefactoringAction {
  protected ElementRefactoringAction(@NotNull String text) {
    super(text);
  }

  /** The handler that refactors the element (the context's PSI_ELEMENT), or null where none does. */
  protected abstract @Nullable RefactoringActionHandler getHandler(@NotNull PsiElement element, @NotNull DataContext context);

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element, @NotNull Editor editor, @NotNull PsiFile file,
                                                        @NotNull DataContext context) {
    return getHandler(context) != null;
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    DataContext context = withTarget(dataContext);
    PsiElement target = context.getData(CommonDataKeys.PSI_ELEMENT);
    return target != null ? getHandler(target, context) : null;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    super.actionPerformed(AnActionEvent.createFromDataContext(e.getPlace(), null, withTarget(e.getDataContext())));
  }

  /** A handler that runs the refactoring at the caret of the editor. */
  protected static @NotNull RefactoringActionHandler inEditor(@NotNull BiConsumer<Project, Editor> refactoring) {
    return new RefactoringActionHandler() {
      @Override
      public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
        refactoring.accept(project, editor);
      }

      @Override
      public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
        throw new UnsupportedOperationException("an editor refactoring");
      }
    };
  }

  /** The context with the element at the editor's caret: what a reference there resolves to, else the named element there. */
  private static @NotNull DataContext withTarget(@NotNull DataContext context) {
    Editor editor = context.getData(CommonDataKeys.EDITOR);
    PsiFile file = context.getData(CommonDataKeys.PSI_FILE);
    if (editor == null || file == null) return context;
    return dataId -> CommonDataKeys.PSI_ELEMENT.is(dataId) ? GotoImplementationAction.targetAt(file, editor.getCaretModel().getOffset())
                                                           : context.getData(dataId);
  }
}
