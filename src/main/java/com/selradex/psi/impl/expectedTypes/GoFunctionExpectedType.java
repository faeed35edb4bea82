/*
 * Matches any operand whose type is a function type, without naming any concrete expected type.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFunctionExpectedType implements GoExpectedType {
  @Nullable
  @Override
  public GoType getType() {
    // Returns null because compatibility depends only on the kind of type, not on a single target
    // type.
    return null;
  }

  @Override
  public boolean isVariadic() {
    return false;
  }

  @Override
  @NotNull
  public GoTypeCheckResult checkCompatibleWith(@Nullable GoType type,
                                               @Nullable GoTypeOwner typeOwner,
                                               boolean strict,
                                               boolean isVariadic,
                                               @Nullable ResolveState state) {
    // Only the given type object itself is tested, not its underlying type. A null type fails, and
    // the strict, variadic, owner and state arguments have no effect.
    return GoTypeCheckResult.of(type instanceof GoFunctionType);
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return "function";
  }

  @Override
  public String toString() {
    return "function";
  }
}
