package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "a, b = x, y" or "a op= x".
 */
public interface GoAssignmentStatement extends GoStatement {
  @NotNull
  List<GoExpression> getExpressionList();

  @NotNull
  GoLeftHandExprList getLeftHandExprList();

  @NotNull
  GoAssignOp getAssignOp();

  void deleteExpression(@NotNull GoExpression expression);
}
