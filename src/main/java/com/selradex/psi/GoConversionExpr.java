package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "T(x)", where T is a type that cannot be taken for an expression.
 */
public interface GoConversionExpr extends GoExpression {
  @Nullable
  GoExpression getExpression();

  @NotNull
  GoType getType();

  @Nullable
  PsiElement getComma();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();
}
