/*
 * Expected type for a conversion to myType. Whether a candidate fits is decided by the conversion
 * inspection's three-state verdict, whose strictness follows the strict flag. The variadic
 * argument is not used.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.highlighting.legacyErrorInspections.GoInvalidExpressionConversionInspection;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.ResolveState;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConversionExpectedType extends GoExpectedTypeImpl {
  public GoConversionExpectedType(@NotNull GoType type) {
    super(type);
  }

  @NotNull
  @Override
  public GoTypeCheckResult checkCompatibleWith(@Nullable GoType type,
                                               @Nullable GoTypeOwner typeOwner,
                                               boolean strict,
                                               boolean variadic,
                                               @Nullable ResolveState state) {
    // The candidate's owner and type, the target myType and the strict flag all go to the
    // inspection, with the context element taken from the resolve state.
    ThreeState conversionResult = GoInvalidExpressionConversionInspection.isValidConversion(typeOwner, type, myType, strict,
                                                                                             GoPsiImplUtil.getContextElement(state));
    // In strict mode only a definite YES passes; otherwise anything but NO passes, so an UNSURE
    // verdict is accepted leniently and rejected strictly.
    return GoTypeCheckResult.of(strict ? conversionResult == ThreeState.YES : conversionResult != ThreeState.NO);
  }
}
