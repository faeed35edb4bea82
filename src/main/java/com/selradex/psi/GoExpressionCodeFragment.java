package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

/**
 * The root of an expression code fragment.
 */
public interface GoExpressionCodeFragment extends GoCompositeElement {
  @Nullable
  GoExpression getExpression();
}
