/*
 * Argument list that can also carry a type operand, which getType returns when present.
 */
package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

public interface GoBuiltinArgumentList extends GoArgumentList, GoOptionalRawTypeOwner {

  @Nullable
  GoType getType();
}
