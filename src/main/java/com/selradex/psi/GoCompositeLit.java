/*
 * Expression node whose literal value, type, type arguments and type reference expression may each
 * be null.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoCompositeLit extends GoExpression {
  @Nullable
  GoLiteralValue getLiteralValue();

  @Nullable
  GoType getType();

  @Nullable
  GoTypeArguments getTypeArguments();

  @Nullable
  GoTypeReferenceExpression getTypeReferenceExpression();
}
