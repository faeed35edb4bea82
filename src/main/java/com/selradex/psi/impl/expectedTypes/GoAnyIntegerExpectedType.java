/*
 * Expected type that accepts any integer type, not only `int`. A candidate passes when its
 * underlying type, resolved in the context element taken from the resolve state, is an integer
 * type. A null candidate fails. The light `int` type is used only by getType and for display. The
 * strict, variadic and typeOwner arguments play no part in the check.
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

public class GoAnyIntegerExpectedType implements GoExpectedType {
  private final GoType myType;

  public GoAnyIntegerExpectedType(@NotNull PsiElement context) {
    // The light int type is built once from the constructor's context and returned as is by
    // getType.
    myType = GoLightType.getIntType(context);
  }

  @Nullable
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
    PsiElement context = GoPsiImplUtil.getContextElement(state);
    // Comparing the underlying type lets a named type over an integer, such as `type ID int64`,
    // pass as well as `int` itself.
    return GoTypeCheckResult.of(type != null && GoTypeUtil.isIntegerType(type.getUnderlyingType(context), context));
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return "int";
  }

  @Override
  public String toString() {
    return "any int";
  }
}
