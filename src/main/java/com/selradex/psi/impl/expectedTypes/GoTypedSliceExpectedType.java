/*
 * Matches operands whose underlying type is a slice, not an array. Nil operands are reported as
 * GoCannotBeNil, and variadic operands are rejected.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.typesCompatibility.GoCannotBeNil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypedSliceExpectedType implements GoExpectedType {
  @Nullable
  @Override
  public GoType getType() {
    // Returns null because any element type is accepted, so no single slice type is expected.
    return null;
  }

  @Override
  public boolean isVariadic() {
    return false;
  }

  @NotNull
  @Override
  public GoTypeCheckResult checkCompatibleWith(@Nullable GoType type,
                                               @Nullable GoTypeOwner typeOwner,
                                               boolean strict,
                                               boolean isVariadic,
                                               @Nullable ResolveState state) {
    // The nil check runs before the variadic one, so a nil variadic operand is reported as
    // cannot-be-nil rather than merely not compatible.
    if (GoExpressionUtil.isNil(typeOwner)) return new GoCannotBeNil();
    if (isVariadic) return new GoTypesNotCompatible();

    // Using the underlying type lets a named type defined as a slice pass, while a null type
    // yields null and fails.
    GoType actualUnderlyingType = type != null ? type.getUnderlyingType(state) : null;
    // GoArrayOrSliceType covers both forms, so isArray separates them: an operand of type []int
    // passes, but [3]int fails.
    return GoTypeCheckResult.of(actualUnderlyingType instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)actualUnderlyingType).isArray());
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return "[]Type";
  }

  @Override
  public String toString() {
    return "[]Type";
  }
}
