/*
 * Exposes which comparison operator joins the two operands of a binary expression, through one
 * nullable getter per operator token.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A comparison: "==", "!=", "<", "<=", ">" or ">=".
 */
public interface GoConditionalExpr extends GoBinaryExpr {
  @Nullable
  PsiElement getEq();

  @Nullable
  PsiElement getGreater();

  @Nullable
  PsiElement getGreaterOrEqual();

  @Nullable
  PsiElement getLess();

  @Nullable
  PsiElement getLessOrEqual();

  @Nullable
  PsiElement getNotEq();
}
