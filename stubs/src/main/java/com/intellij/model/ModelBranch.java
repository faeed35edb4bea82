// Stand-in for the host: a branch of the code model in which a refactoring works on copies.
package com.intellij.model;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface ModelBranch {
  @NotNull
  <T extends PsiElement> T obtainPsiCopy(@NotNull T original);
}
