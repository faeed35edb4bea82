/*
 * Increment/decrement PSI: the operand is non-null, and the operator shows as a non-null
 * getPlusPlus or getMinusMinus.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "x++" or "x--".
 */
public interface GoIncDecStatement extends GoStatement {
  @NotNull
  GoExpression getExpression();

  @Nullable
  PsiElement getMinusMinus();

  @Nullable
  PsiElement getPlusPlus();
}
