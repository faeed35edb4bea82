/*
 * Registers the Go handlers for the platform's refactoring actions: introduce variable and
 * constant, extract function, change signature and extract interface. In-place rename of members
 * is turned off.
 */
package com.selradex.refactor;

import com.selradex.refactor.changeSignature.GoChangeSignatureHandler;
import com.selradex.refactor.extractInterface.GoExtractInterfaceHandler;
import com.selradex.refactor.introduce.GoExtractFunctionOrMethodHandler;
import com.selradex.refactor.introduce.GoIntroduceVariableHandler;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public boolean isMemberInplaceRenameAvailable(@NotNull PsiElement element, PsiElement context) {
    // This returns false for every element, so member renames never run in place in the editor.
    return false;
  }

  @Nullable
  @Override
  public RefactoringActionHandler getIntroduceVariableHandler() {
    // Variables and constants share one handler class, and the boolean selects the constant mode.
    // Each call returns a new handler instance.
    return new GoIntroduceVariableHandler(false);
  }

  @Nullable
  @Override
  public RefactoringActionHandler getIntroduceConstantHandler() {
    return new GoIntroduceVariableHandler(true);
  }

  @Nullable
  @Override
  public RefactoringActionHandler getExtractMethodHandler() {
    return new GoExtractFunctionOrMethodHandler();
  }

  @Nullable
  @Override
  public ChangeSignatureHandler getChangeSignatureHandler() {
    return new GoChangeSignatureHandler();
  }

  @Nullable
  @Override
  public RefactoringActionHandler getExtractInterfaceHandler() {
    return new GoExtractInterfaceHandler();
  }
}
