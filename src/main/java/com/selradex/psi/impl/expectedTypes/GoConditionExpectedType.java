/*
 * Expected type for conditions. It reports `bool` and accepts a candidate only when
 * GoTypeUtil.isBoolean holds for it in the context element taken from the resolve state. The
 * strict, variadic and typeOwner arguments are not consulted.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConditionExpectedType implements GoExpectedType {
  @NotNull
  private final GoType myType;

  public GoConditionExpectedType(@NotNull PsiElement context) {
    // The bool light type is resolved once from the constructor's context and kept non-null, so
    // getType never returns null here.
    myType = GoLightType.getBoolType(context);
  }

  @NotNull
  @Override
  public GoType getType() {
    return myType;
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
                                               boolean variadic,
                                               @Nullable ResolveState state) {
    // The candidate, even a null one, is handed straight to isBoolean, whose verdict decides the
    // result.
    return GoTypeCheckResult.of(GoTypeUtil.isBoolean(type, GoPsiImplUtil.getContextElement(state)));
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return "bool";
  }

  @Override
  public String toString() {
    return "condition";
  }
}
