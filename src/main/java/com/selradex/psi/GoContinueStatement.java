/*
 * Continue statement node with a required keyword token and an optional label reference to its
 * target.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoContinueStatement extends GoStatement {
  @Nullable
  GoLabelRef getLabelRef();

  @NotNull
  PsiElement getContinue();
}
