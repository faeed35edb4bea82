// Stand-in for the host: a quick fix that runs a refactoring on the problem's element.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefactoringQuickFix extends LocalQuickFix {
  @NotNull RefactoringActionHandler getHandler();

  default @Nullable PsiElement getElementToRefactor(PsiElement element) {
    return element;
  }

  @Override
  default boolean startInWriteAction() {
    return false;
  }

  @Override
  default void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = getElementToRefactor(descriptor.getPsiElement());
    if (element != null) doFix(element);
  }

  /** Runs the handler on the element, without a data context since no editor is involved. */
  default void doFix(@NotNull PsiElement element) {
    getHandler().invoke(element.getProject(), new PsiElement[]{element}, null);
  }
}
