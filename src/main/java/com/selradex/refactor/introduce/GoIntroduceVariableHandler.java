/*
 * Handles the introduce-variable and introduce-constant refactorings from the editor. After
 * confirming the file is writable, it bundles the project, editor, file and constant flag into a
 * GoIntroduceOperation and passes that to the inherited performAction. Invocation on a bare
 * element array does nothing.
 */
package com.selradex.refactor.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import org.jetbrains.annotations.NotNull;

public class GoIntroduceVariableHandler extends GoIntroduceVariableOrConstBase implements RefactoringActionHandler {

  /**
   * Fixed at construction and passed unchanged to every operation this handler creates.
   */
  private final boolean myConstant;

  public GoIntroduceVariableHandler(boolean constant) {
    myConstant = constant;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Stops when the file is read-only and cannot be made writable.
    if (!CommonRefactoringUtil.checkReadOnlyStatus(file)) return;
    performAction(new GoIntroduceOperation(project, editor, file, myConstant));
  }

  /**
   * Element-array invocation is a no-op, so the refactoring only works from an editor.
   */
  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }
}
