/*
 * Checks whether an actual Go type, or a nil expression, fits one expected type, and returns a
 * result object rather than a boolean. The expected type is stored together with a flag saying
 * whether it is a variadic parameter. checkCompatibleWith handles nil first, then an argument
 * spread with "...", and otherwise compares both types as lists by position. For extra variadic
 * arguments, getTypeByIndex reuses the last expected type. isNilCompatible decides which
 * underlying kinds accept nil.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoInvalidUseOfTripleDot;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatible;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExpectedTypeImpl implements GoExpectedType {
  protected final GoType myType;
  private final boolean myVariadic;

  public GoExpectedTypeImpl(@NotNull GoType type, boolean variadic) {
    // If the type is an element of a completion file copy, the original element is stored in its
    // place.
    myType = (GoType)CompletionUtil.getOriginalOrSelf(type);
    myVariadic = variadic;
  }

  public GoExpectedTypeImpl(@NotNull GoType type) {
    this(type, false);
  }

  @NotNull
  @Override
  public GoType getType() {
    return myType;
  }

  @Override
  public boolean isVariadic() {
    return myVariadic;
  }

  @NotNull
  @Override
  public GoTypeCheckResult checkCompatibleWith(@Nullable GoType type, @Nullable GoTypeOwner typeOwner, boolean strict, boolean variadic,
                                               @Nullable ResolveState state) {
    if (GoExpressionUtil.isNil(typeOwner)) {
      // A nil argument always passes when spread with "..."; otherwise it passes only if the
      // expected type can hold nil.
      return GoTypeCheckResult.of(variadic || isNilCompatible(strict, state));
    }

    PsiElement context = GoPsiImplUtil.getContextElement(state);
    // Here variadic means the actual argument is written as f(xs...). That is only legal for a
    // variadic parameter, and then the actual type must be assignable to []T, where T is myType.
    if (variadic) {
      return !myVariadic
             ? new GoInvalidUseOfTripleDot()
             : GoTypeCheckResult.of(GoTypeUtil.isAssignable(new GoLightType.LightSliceType(myType), null, type, context, strict));
    }

    // Both sides become lists through GoTypeUtil.getListOfTypesFromTypeList and are compared
    // position by position.
    List<GoType> actualTypes = GoTypeUtil.getListOfTypesFromTypeList(type);
    List<GoType> expectedTypes = GoTypeUtil.getListOfTypesFromTypeList(myType);
    int actualSize = actualTypes.size(), expectedSize = expectedTypes.size();
    // a variadic expected type accepts any count from expectedSize - 1 upwards
    if (actualSize != expectedSize && (!myVariadic || actualSize < expectedSize - 1)) {
      return new GoTypesNotCompatible();
    }

    for (int i = 0; i < actualSize; i++) {
      GoType expectedType = getTypeByIndex(expectedTypes, i);
      if (expectedType != null) {
        GoTypeCheckResult result = GoTypeUtil.checkAssignable(expectedType, null, actualTypes.get(i), context, strict);
        // Only a GoTypesNotCompatible result stops the loop; any other result kind counts as a
        // pass for that position.
        if (result instanceof GoTypesNotCompatible) {
          return result;
        }
      }
    }

    return new GoTypesCompatible();
  }

  // indexes past the end map to the last type when variadic
  @Nullable
  private GoType getTypeByIndex(@NotNull List<GoType> types, int index) {
    // For a variadic list [int, string], index 3 yields string. The method returns null for an
    // empty list, or for an out-of-range index when the type is not variadic.
    if (index < types.size()) return types.get(index);
    return myVariadic ? ContainerUtil.getLastItem(types) : null;
  }

  protected boolean isNilCompatible(boolean strict, @Nullable ResolveState state) {
    // The underlying type is used, so a named type is judged by its definition. Pointers,
    // functions, interfaces, maps, channels, slices (but not arrays) and C types accept nil. An
    // unresolvable named type accepts nil only when strict is false.
    GoType expectedType = myType.getUnderlyingType(state);
    return expectedType instanceof GoPointerType ||
           expectedType instanceof GoFunctionType ||
           expectedType instanceof GoInterfaceType ||
           expectedType instanceof GoMapType ||
           expectedType instanceof GoChannelType ||
           expectedType instanceof GoArrayOrSliceType && !((GoArrayOrSliceType)expectedType).isArray() ||
           GoTypeUtil.isNamedType(expectedType) && expectedType.resolve(state) == null && !strict ||
           expectedType instanceof GoCType;
  }

  @NotNull
  @Override
  public String getPresentationText() {
    return myType.getPresentationText();
  }

  @Override
  public String toString() {
    return myType.getText() + (myVariadic ? " (variadic)" : "");
  }
}
