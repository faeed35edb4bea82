// Stand-in for the host: the move refactoring for some kinds of elements.
package com.intellij.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nullable;

public abstract class MoveHandlerDelegate {
  /** Whether the elements can be moved into the target. */
  public boolean isValidTarget(@Nullable PsiElement targetElement, PsiElement[] sources) {
    return false;
  }

  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
  }

  /** Moves the element at the caret if this delegate handles it; whether it did. */
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    return false;
  }
}
