/*
 * Multiplicative binary expression PSI with one nullable getter per operator token; the operator
 * in use is whichever of the seven getters returns non-null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * "*", "/", "%", "<<", ">>", "&" or "&^" of two operands.
 */
public interface GoMulExpr extends GoBinaryExpr {
  @Nullable
  PsiElement getBitAnd();

  @Nullable
  PsiElement getBitClear();

  @Nullable
  PsiElement getMul();

  @Nullable
  PsiElement getQuotient();

  @Nullable
  PsiElement getRemainder();

  @Nullable
  PsiElement getShiftLeft();

  @Nullable
  PsiElement getShiftRight();
}
