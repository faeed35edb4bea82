// Stand-in for the host: RenameElementAction ("RenameElement"), the registered rename handler available on the element at the caret, else the rename dialog.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.refactoring.rename.RenameHandlerRegistry;

import org.jetbrains.annotations.NotNull;

public class RenameElementAction extends ElementRefactoringAction {
  public RenameElementAction() {
    super("Rename...");
  }

  @Override
  protected @NotNull RefactoringActionHandler getHandler(@NotNull PsiElement element, @NotNull DataContext context) {
    RenameHandler handler = RenameHandlerRegistry.getInstance().getRenameHandler(context);
    return handler != null ? handler : RefactoringActionHandlerFactory.getInstance().createRenameHandler();
  }
}
