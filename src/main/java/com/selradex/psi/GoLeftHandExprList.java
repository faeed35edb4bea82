package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The expressions on the left of an assignment or of an expression statement.
 */
public interface GoLeftHandExprList extends GoCompositeElement {
  @NotNull
  List<GoExpression> getExpressionList();
}
