package com.selradex.psi;

import com.selradex.util.Value;

import org.jetbrains.annotations.Nullable;

/**
 * The key of a composite literal element: a field name or an expression.
 */
public interface GoKey extends GoCompositeElement {
  @Nullable
  GoExpression getExpression();

  @Nullable
  GoFieldName getFieldName();

  @Nullable
  Value getValue();
}
