package com.selradex.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The string tag of a struct field, e.g. `json:"name,omitempty"`.
 */
public interface GoTag extends GoCompositeElement {
  @NotNull
  GoStringLiteral getStringLiteral();

  @Nullable
  String getValue(@NotNull String key);
}
