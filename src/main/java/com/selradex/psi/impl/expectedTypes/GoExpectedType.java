/*
 * Contract for what a code position expects: a possibly null type, a variadic flag, a
 * compatibility check of a candidate type and owner, and text for display. The strict and variadic
 * flags and the resolve state tune the check, and an implementation may ignore them.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoExpectedType {
  @Nullable
  GoType getType();

  boolean isVariadic();

  @NotNull
  GoTypeCheckResult checkCompatibleWith(@Nullable GoType type,
                                        @Nullable GoTypeOwner typeOwner,
                                        boolean strict,
                                        boolean variadic,
                                        @Nullable ResolveState state);

  @NotNull
  String getPresentationText();
}
