/*
 * Matches operands whose underlying type is a string type, rejecting nil and variadic operands
 * with a plain not-compatible result.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoStringLikeExpectedType implements GoExpectedType {
  @Nullable
  @Override
  public GoType getType() {
    // Returns null because named types based on string qualify too, not one exact type.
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
    // Named types are unwrapped to their underlying type, so a type defined from string counts as
    // string. A null type stays null and then fails the string test.
    GoType actualType = type != null ? type.getUnderlyingType(state) : null;
    // The checks short-circuit left to right. Unlike GoTypedSliceExpectedType, a nil operand gets
    // a plain failure here, not GoCannotBeNil.
    return GoTypeCheckResult.of(!isVariadic && !GoExpressionUtil.isNil(typeOwner) && GoTypeUtil.isString(actualType, GoPsiImplUtil.getContextElement(state)));
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return "string";
  }

  @Override
  public String toString() {
    // The debug text differs from the user-facing presentation text "string".
    return "string like";
  }
}
