// Stand-in for the host: the handler of the change signature refactoring.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
  @Nullable
  PsiElement findTargetMember(@NotNull PsiElement element);

  @Nullable
  String getTargetNotFoundMessage();
}
