/*
 * Wraps another expected type and reports nil operands as GoCannotBeNil. Every other query, and
 * every non-nil check, is forwarded unchanged to the wrapped type.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.typesCompatibility.GoCannotBeNil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoNotNilExpectedType implements GoExpectedType {
  /**
   * The wrapped expected type. It receives every call except those for nil operands.
   */
  @NotNull private final GoExpectedType myBaseExpectedType;

  public GoNotNilExpectedType(@NotNull GoExpectedType baseExpectedType) {
    myBaseExpectedType = baseExpectedType;
  }

  @NotNull
  public GoExpectedType getBaseExpectedType() {
    return myBaseExpectedType;
  }

  @Nullable
  @Override
  public GoType getType() {
    return myBaseExpectedType.getType();
  }

  @Override
  public boolean isVariadic() {
    return myBaseExpectedType.isVariadic();
  }

  @Override
  @NotNull
  public GoTypeCheckResult checkCompatibleWith(@Nullable GoType type,
                                               @Nullable GoTypeOwner typeOwner,
                                               boolean strict,
                                               boolean isVariadic,
                                               @Nullable ResolveState state) {
    // The nil test comes first, so the base type never sees a nil operand and cannot accept it.
    GoTypeCheckResult result =
      GoExpressionUtil.isNil(typeOwner) ? new GoCannotBeNil() : myBaseExpectedType.checkCompatibleWith(type, typeOwner, strict, isVariadic, state);
    return result;
  }

  @NotNull
  @Override
  public String getPresentationText() {
    // The base text is shown unchanged, so users see no "not nil" marker. Only toString adds one.
    return myBaseExpectedType.getPresentationText();
  }

  @Override
  public String toString() {
    return "not nil " + myBaseExpectedType.toString();
  }
}
