/*
 * Exposes which additive operator joins the two operands, through one nullable getter per token:
 * "|", "^", "-" or "+".
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * "+", "-", "|" or "^" of two operands.
 */
public interface GoAddExpr extends GoBinaryExpr {
  @Nullable
  PsiElement getBitOr();

  @Nullable
  PsiElement getBitXor();

  @Nullable
  PsiElement getMinus();

  @Nullable
  PsiElement getPlus();
}
