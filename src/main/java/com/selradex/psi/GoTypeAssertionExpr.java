/*
 * Describes a type assertion: the operand expression, the dot, the parentheses and the asserted
 * type.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "x.(T)".
 */
public interface GoTypeAssertionExpr extends GoExpression {
  @NotNull
  GoExpression getExpression();

  @Nullable
  GoType getType();

  @NotNull
  PsiElement getDot();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  /**
   * A token, not a GoType; getType is the asserted type and is null when none is written.
   */
  @Nullable
  PsiElement getType_();
}
