package com.selradex.psi;

import com.selradex.util.Value;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.Nullable;

public interface GoExpression extends GoTypeOwner, GoQualifier {

  @Nullable
  @Override
  GoType getGoType(@Nullable ResolveState context);

  @Nullable
  @Override
  GoType getGoUnderlyingType(@Nullable ResolveState context);

  /**
   * @return constant value of expression if its value is known or null otherwise.
   */
  @Nullable
  Value getValue();

  /**
   * Strips enclosing parentheses; may return null when the parentheses hold no expression.
   */
  @Nullable
  GoExpression unwrapParentheses();

  /**
   * True when the expression is a constant expression as defined by Go.
   */
  boolean isConstant();
}
