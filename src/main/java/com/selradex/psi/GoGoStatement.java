/*
 * Go statement PSI: the launched expression may be null, while the go keyword is always present.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "go f(x)".
 */
public interface GoGoStatement extends GoStatement {
  @Nullable
  GoExpression getExpression();

  @NotNull
  PsiElement getGo();
}
