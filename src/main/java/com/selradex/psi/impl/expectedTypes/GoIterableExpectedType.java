/*
 * Matches any operand whose type GoTypeUtil.isIterable accepts, judged against the context element
 * taken from the resolve state.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIterableExpectedType implements GoExpectedType {
  @Nullable
  @Override
  public GoType getType() {
    // Returns null because any iterable kind of type qualifies, not one specific type.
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
    // Nil owners, strict mode and the variadic flag get no special handling here, so the result
    // rests entirely on GoTypeUtil.isIterable.
    return GoTypeCheckResult.of(GoTypeUtil.isIterable(type, GoPsiImplUtil.getContextElement(state)));
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return "iterable";
  }

  @Override
  public String toString() {
    return "iterable";
  }
}
