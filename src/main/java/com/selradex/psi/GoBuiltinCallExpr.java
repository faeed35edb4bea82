/*
 * Call-like expression whose callee expression is required and whose arguments use the builtin
 * argument list, which can hold a type.
 */
package com.selradex.psi;

import org.jetbrains.annotations.NotNull;

public interface GoBuiltinCallExpr extends GoExpression, GoCallLikeExpr {

  @NotNull
  GoBuiltinArgumentList getBuiltinArgumentList();

  @Override
  @NotNull
  GoExpression getExpression();

  boolean isTrulyBuiltin();
}
