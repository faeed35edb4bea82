/*
 * Break statement node with a required keyword token and an optional label reference naming its
 * target.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoBreakStatement extends GoStatement {
  @Nullable
  GoLabelRef getLabelRef();

  @NotNull
  PsiElement getBreak();
}
