package com.selradex.psi;

import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.Nullable;

/**
 * An element that has a Go type, e.g. an expression or a variable.
 */
public interface GoTypeOwner extends GoCompositeElement {
  @Nullable
  GoType getGoType(@Nullable ResolveState context);

  @Nullable
  default GoType getGoUnderlyingType(@Nullable ResolveState context) {
    GoType type = getGoType(context);
    return type != null ? type.getUnderlyingType(context) : null;
  }
}
