/*
 * Declares a parenthesized expression with a required opening paren and an optional inner
 * expression and closing paren.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoParenthesesExpr extends GoExpression {
  @Nullable
  GoExpression getExpression();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();
}
