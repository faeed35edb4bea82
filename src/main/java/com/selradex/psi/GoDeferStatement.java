/*
 * Defer statement node whose keyword is required and whose deferred expression may be missing.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoDeferStatement extends GoStatement {
  @Nullable
  GoExpression getExpression();

  @NotNull
  PsiElement getDefer();
}
