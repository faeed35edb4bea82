/*
 * Index, slice or instantiation expression PSI: the left bracket is required and the right one
 * optional. getIndices packs the operands into a three-slot Trinity, and two boolean queries tell
 * index form from slice form.
 */
package com.selradex.psi;

import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "a[i]", "a[i:j]", "a[i:j:k]", or an instantiation "f[T]".
 */
public interface GoIndexOrSliceExpr extends GoExpression {
  @Nullable
  GoType getType();

  @NotNull
  List<GoExpression> getExpressionList();

  @Nullable
  GoTypeArguments getTypeArguments();

  @NotNull
  PsiElement getLbrack();

  @Nullable
  PsiElement getRbrack();

  @Nullable
  GoExpression getExpression();

  @NotNull
  Trinity<GoExpression, GoExpression, GoExpression> getIndices();

  boolean isIndexExpression();

  boolean isSliceExpression();
}
