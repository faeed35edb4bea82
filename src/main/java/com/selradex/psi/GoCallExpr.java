/*
 * Ordinary call expression made of a required callee expression and a required argument list.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

public interface GoCallExpr extends GoExpression, GoCallLikeExpr {

  @NotNull
  GoArgumentList getArgumentList();

  @Override
  @NotNull
  GoExpression getExpression();
}
