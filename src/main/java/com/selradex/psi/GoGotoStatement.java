/*
 * Goto statement PSI: the label reference may be null, but the goto keyword never is.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "goto label".
 */
public interface GoGotoStatement extends GoStatement {
  @Nullable
  GoLabelRef getLabelRef();

  @NotNull
  PsiElement getGoto();
}
