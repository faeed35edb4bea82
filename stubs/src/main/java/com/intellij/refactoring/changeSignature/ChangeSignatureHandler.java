// Stand-in for the host: the change signature refactoring of a language.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
  /** The method whose signature is changed when the refactoring starts at the element. */
  @Nullable PsiElement findTargetMember(@NotNull PsiElement element);

  @NotNull String getTargetNotFoundMessage();
}
