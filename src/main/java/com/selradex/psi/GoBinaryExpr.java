package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression with two operands and an operator between them.
 */
public interface GoBinaryExpr extends GoExpression {
  @NotNull
  List<GoExpression> getExpressionList();

  @NotNull
  GoExpression getLeft();

  @Nullable
  GoExpression getRight();

  @Nullable
  PsiElement getOperator();
}
