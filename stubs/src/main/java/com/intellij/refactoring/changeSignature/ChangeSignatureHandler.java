// Stand-in for the host: the change signature refactoring of a language.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
  /** The method whose signature is changed when the refactoring starts at the element. */
  @Nullable PsiElement findTargetMember(@NotNull PsiElement element);

  /** The method whose signature is changed when the refactoring starts at the caret. */
  default @Nullable PsiElement findTargetMember(@NotNull PsiFile file, @NotNull Editor editor) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    return element != null ? findTargetMember(element) : null;
  }

  @NotNull String getTargetNotFoundMessage();
}
