// Stand-in for the host: names the refactoring handlers of a language; none unless a subclass says so.
package com.intellij.lang.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefactoringSupportProvider {
  public boolean isMemberInplaceRenameAvailable(@NotNull PsiElement element, @Nullable PsiElement context) {
    return false;
  }

  @Nullable
  public RefactoringActionHandler getIntroduceVariableHandler() {
    return null;
  }

  @Nullable
  public RefactoringActionHandler getIntroduceConstantHandler() {
    return null;
  }

  @Nullable
  public RefactoringActionHandler getExtractMethodHandler() {
    return null;
  }

  @Nullable
  public ChangeSignatureHandler getChangeSignatureHandler() {
    return null;
  }

  @Nullable
  public RefactoringActionHandler getExtractInterfaceHandler() {
    return null;
  }
}
