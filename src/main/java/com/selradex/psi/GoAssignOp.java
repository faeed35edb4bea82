/*
 * Gives the operator token of an assignment in two ways: through getOperator, and through one
 * nullable getter per token kind, covering plain "=" and the bitwise, arithmetic and shift
 * compound forms.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * The operator of an assignment: "=" or an operator assignment such as "+=".
 */
public interface GoAssignOp extends GoCompositeElement {
  @Nullable
  PsiElement getOperator();

  @Nullable
  PsiElement getAssign();

  @Nullable
  PsiElement getBitAndAssign();

  /**
   * The bit clear assignment, written "&^=" in Go.
   */
  @Nullable
  PsiElement getBitClearAssign();

  @Nullable
  PsiElement getBitOrAssign();

  @Nullable
  PsiElement getBitXorAssign();

  @Nullable
  PsiElement getMinusAssign();

  @Nullable
  PsiElement getMulAssign();

  @Nullable
  PsiElement getPlusAssign();

  @Nullable
  PsiElement getQuotientAssign();

  @Nullable
  PsiElement getRemainderAssign();

  @Nullable
  PsiElement getShiftLeftAssign();

  @Nullable
  PsiElement getShiftRightAssign();
}
