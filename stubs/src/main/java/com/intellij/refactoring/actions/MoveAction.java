// Stand-in for the host: MoveAction ("Move"), the registered refactoring.moveHandler delegates tried in turn on the element at the caret until one moves it.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.move.MoveHandlerDelegate;

import org.jetbrains.annotations.NotNull;

public class MoveAction extends ElementRefactoringAction {
  private static final ExtensionPointName<MoveHandlerDelegate> DELEGATES = ExtensionPointName.create("com.intellij.refactoring.moveHandler");

  public MoveAction() {
    super("Move...");
  }

  @Override
  protected @NotNull RefactoringActionHandler getHandler(@NotNull PsiElement element, @NotNull DataContext context) {
    // If no delegate moves the element, this stub does nothing. The host's move handler shows a
    // cannot-refactor hint instead.
    return inEditor((project, editor) -> {
      PsiFile file = context.getData(CommonDataKeys.PSI_FILE);
      for (MoveHandlerDelegate delegate : DELEGATES.getExtensionList()) {
        if (delegate.tryToMove(element, project, context, file.findReferenceAt(editor.getCaretModel().getOffset()), editor)) return;
      }
    });
  }
}
