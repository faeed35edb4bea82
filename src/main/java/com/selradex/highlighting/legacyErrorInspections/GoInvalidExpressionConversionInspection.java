/*
 * Decides whether a Go type conversion such as T(x) is legal and reports the ones that are not.
 * The visitor methods pass each call, builtin call or conversion expression to one checker, which
 * computes the operand and target types and asks isValidConversion for a three-valued verdict.
 * That method routes unsafe.Pointer cases, constant operands and non-constant operands to separate
 * rules. Constants are judged by their value (range, integrality, finiteness), while non-constant
 * operands are judged by type relations and, for slice-to-array-pointer, by SDK version gates.
 * Only a definite NO is reported; UNSURE never produces a problem.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.Complex;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visitor that records invalid conversions in the problems holder it is given; the static helpers
 * can also be called without an instance.
 */
public class GoInvalidExpressionConversionInspection extends GoVisitor {

  /**
   * Receives every problem this visitor finds; the visitor only adds to it.
   */
  @NotNull
  private final GoProblemsHolder myHolder;

  public GoInvalidExpressionConversionInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitCallExpr(@NotNull GoCallExpr callExpr) {
    super.visitCallExpr(callExpr);
    // A conversion like T(x) can take the form of an ordinary call, so calls are sent to the
    // shared check, which drops those that are not conversions.
    visitConversionExpression(callExpr, callExpr.getArgumentList().getExpressionList());
  }

  @Override
  public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr builtinCallExpr) {
    super.visitBuiltinCallExpr(builtinCallExpr);
    // Builtin calls go through the same filter as other calls, using the builtin argument list as
    // the operands.
    visitConversionExpression(builtinCallExpr, builtinCallExpr.getBuiltinArgumentList().getExpressionList());
  }

  @Override
  public void visitConversionExpr(@NotNull GoConversionExpr conversionExpr) {
    super.visitConversionExpr(conversionExpr);
    // A conversion expression has a single operand, so it is wrapped in a one-element list to
    // match the call forms.
    visitConversionExpression(conversionExpr, Collections.singletonList(conversionExpr.getExpression()));
  }

  private void visitConversionExpression(@NotNull GoExpression expr, @NotNull List<GoExpression> args) {
    // Plain function calls stop here, so only real conversions reach the type checks.
    if (!GoPsiUtil.isConversionExpression(expr)) return;

    GoType conversionType = expr.getGoType(null);
    if (conversionType == null) return;

    // getOnlyItem yields null unless there is exactly one argument, so zero or several operands
    // lead to no report.
    GoExpression arg = ContainerUtil.getOnlyItem(args);
    GoType argType = arg != null ? arg.getGoType(null) : null;
    if (argType == null) {
      return;
    }
    // Non-strict mode is used, and UNSURE is treated as acceptable so that unresolved types never
    // raise a false error.
    if (isValidConversion(arg, argType, conversionType, false) == ThreeState.NO) {
      String argTypeText = argType.getPresentationText();
      String conversionTypeText = conversionType.getPresentationText();
      // A nil operand gets its own message naming only the target type; otherwise both type names
      // are used when both render, falling back to a generic message when either is empty.
      GoInspectionMessage message = 
        GoExpressionUtil.isNil(arg) && StringUtil.isNotEmpty(conversionTypeText)
        ? GoInspectionProblemUtil.message("go.inspection.problem.cannot.convert.nil", GoInspectionProblemUtil.code(conversionTypeText))
        : StringUtil.isNotEmpty(argTypeText) && StringUtil.isNotEmpty(conversionTypeText)
          ? GoInspectionProblemUtil.message("go.inspection.problem.cannot.convert.expression", GoInspectionProblemUtil.code(argTypeText), GoInspectionProblemUtil.code(conversionTypeText))
          : GoInspectionProblemUtil.message("go.inspection.problem.invalid.conversion");

      myHolder.registerProblem(expr, message);
    }
  }

  /**
   * Convenience overload that uses the expression itself as the resolve context.
   */
  @NotNull
  public static ThreeState isValidConversion(@NotNull GoExpression expressionOrNil,
                                             @Nullable GoType expressionType, @Nullable GoType conversionType,
                                             boolean strict) {
    return isValidConversion(expressionOrNil, expressionType, conversionType, strict, expressionOrNil);
  }

  /**
   * Checks run in a fixed order: missing types give UNSURE, then unsafe.Pointer as target, then as
   * source, then constant operands, and finally the general non-constant rules.
   */
  @NotNull
  public static ThreeState isValidConversion(@Nullable GoTypeOwner expressionOrNil,
                                             @Nullable GoType expressionType, @Nullable GoType conversionType,
                                             boolean strict,
                                             @Nullable PsiElement context) {
    if (expressionType == null || conversionType == null) return ThreeState.UNSURE;

    // Converting to unsafe.Pointer is allowed from nil, from any pointer type or from uintptr; an
    // operand whose underlying type is a GoCType is left UNSURE.
    if (GoTypeUtil.isUnsafePointerType(conversionType, context)) {
      return expressionType.getUnderlyingType(context) instanceof GoCType
             ? ThreeState.UNSURE
             : ThreeState.fromBoolean(GoExpressionUtil.isNil(expressionOrNil) ||
                                      canConvertToUnsafePointer(expressionType, context));
    }

    // The reverse direction follows the same rule, so unsafe.Pointer may become a pointer type or
    // uintptr.
    if (GoTypeUtil.isUnsafePointerType(expressionType, context)) {
      return conversionType.getUnderlyingType(context) instanceof GoCType 
             ? ThreeState.UNSURE
             : ThreeState.fromBoolean(canConvertToUnsafePointer(conversionType, context));
    }

    // A type owner that is not an expression, such as a definition, skips the constant rules and
    // uses the type-based ones.
    GoExpression expression = ObjectUtils.tryCast(expressionOrNil, GoExpression.class);
    if (expression != null && expression.isConstant()) {
      return isValidConstExpressionConversion(expression, expressionType, conversionType, strict);
    }

    return ThreeState.fromBoolean(isValidNonConstExpressionConversion(expressionOrNil, expressionType, conversionType, strict, context));
  }

  /**
   * Uses the underlying type, so a defined type whose underlying type is a pointer or uintptr also
   * qualifies.
   */
  private static boolean canConvertToUnsafePointer(@NotNull GoType type, @Nullable PsiElement context) {
    GoType underlyingType = type.getUnderlyingType(context);
    return underlyingType instanceof GoPointerType || GoTypeUtil.isUintptr(underlyingType, context);
  }

  /**
   * A constant converts if its value fits the target; failing that, integer to string and string
   * to []byte or []rune are still allowed. Example: constant 65 to string is not representable
   * (NO), but the integer-to-string rule then gives YES.
   */
  @NotNull
  public static ThreeState isValidConstExpressionConversion(@NotNull GoExpression constExpr,
                                                            @NotNull GoType constExprType,
                                                            @NotNull GoType conversionType,
                                                            boolean strict) {
    Value<?> constExprValue = constExpr.getValue();
    // Without a computed value, nothing can be checked.
    if (constExprValue == null) return ThreeState.UNSURE;

    ThreeState representable = isRepresentable(constExpr, constExprValue, constExprType, conversionType, strict);
    if (representable == ThreeState.YES) return ThreeState.YES;

    GoType constUnderlyingType = constExprType.getUnderlyingType(constExpr);
    GoType conversionUnderlyingType = conversionType.getUnderlyingType(constExpr);

    if (GoTypeUtil.isIntegerType(constUnderlyingType, constExpr) && GoTypeUtil.isString(conversionUnderlyingType, constExpr)
        || isValidStringToSlice(constUnderlyingType, conversionUnderlyingType, constExpr)) {
      return ThreeState.YES;
    }
    // An uncertain representability check stays UNSURE rather than becoming NO.
    return representable == ThreeState.UNSURE ? ThreeState.UNSURE : ThreeState.NO;
  }

  /**
   * Extracts the constant value from an expression or a constant definition; any other owner
   * leaves it null, which the overload below answers with UNSURE.
   */
  @NotNull
  public static ThreeState isRepresentable(@NotNull GoTypeOwner constExpr,
                                           @NotNull GoType constExprType,
                                           @NotNull GoType targetType,
                                           boolean strict) {
    Value<?> value = null;
    if (constExpr instanceof GoExpression) {
      value = ((GoExpression)constExpr).getValue();
    }
    else if (constExpr instanceof GoConstDefinition) {
      value = ((GoConstDefinition)constExpr).getValue();
    }
    return isRepresentable(constExpr, value, constExprType, targetType, strict);
  }

  /**
   * Matches the constant's underlying kind (bool, string, integer, float, complex) against the
   * target's underlying type and checks that the value fits. Kinds without a matching branch fall
   * through to NO.
   */
  @NotNull
  public static ThreeState isRepresentable(@NotNull GoTypeOwner constExpr,
                                           @Nullable Value<?> constExprValue,
                                           @NotNull GoType constExprType,
                                           @NotNull GoType originalTargetType,
                                           boolean strict) {
    if (constExprValue == null) return ThreeState.UNSURE;

    GoType targetType = originalTargetType.getUnderlyingType(constExpr);
    // Targets whose underlying type is a GoCType cannot be judged here.
    if (targetType instanceof GoCType) return ThreeState.UNSURE;

    // For an interface target only the type matters, so the value is not inspected.
    if (targetType instanceof GoInterfaceType) {
      return ThreeState.fromBoolean(GoTypeUtil.isImplementsInterface((GoInterfaceType)targetType, constExprType, strict, constExpr));
    }

    // If the underlying target is still a type reference and it fails to resolve, the answer is
    // UNSURE instead of a guess.
    PsiElement resolve = targetType.getTypeReferenceExpression() != null ? targetType.resolve(constExpr) : null;
    if (resolve == null && targetType.getTypeReferenceExpression() != null) return ThreeState.UNSURE;

    // Comparing underlying types means a defined type over bool or string behaves like bool or
    // string.
    constExprType = constExprType.getUnderlyingType(constExpr);

    if (GoTypeUtil.isBoolean(constExprType, constExpr)) {
      return ThreeState.fromBoolean(GoTypeUtil.isBoolean(targetType, constExpr));
    }

    if (GoTypeUtil.isString(constExprType, constExpr)) {
      return ThreeState.fromBoolean(GoTypeUtil.isString(targetType, constExpr));
    }

    // An integer constant to a string target matches no branch here and ends as NO; the caller's
    // integer-to-string rule handles that case.
    if (GoTypeUtil.isIntegerType(constExprType, constExpr)) {
      Long integerValue = constExprValue.getInteger();
      if (integerValue == null) return ThreeState.UNSURE;

      if (GoTypeUtil.isIntegerType(targetType, constExpr)) {
        return checkIntegerToInteger(integerValue, targetType, constExpr);
      }
      if (GoTypeUtil.isTypedFloatType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkIntegerToFloat(integerValue, GoTypeUtil.isFloat32(targetType, constExpr)));
      }
      if (GoTypeUtil.isTypedComplexType(targetType, constExpr)) {
        // The flag chooses the 32-bit component width, since complex64 is made of two float32
        // values.
        return ThreeState.fromBoolean(checkIntegerToFloat(integerValue, GoTypeUtil.isComplex64(targetType, constExpr)));
      }
    }

    // Example: 2.5 to an integer type is NO because it is not whole, while 3.0 is then checked
    // against the target's range.
    if (GoTypeUtil.isFloatType(constExprType, constExpr)) {
      Double doubleValue = constExprValue.getDouble();
      if (doubleValue == null) return ThreeState.UNSURE;

      if (GoTypeUtil.isIntegerType(targetType, constExpr)) {
        return checkFloatToInteger(doubleValue, targetType, constExpr);
      }
      if (GoTypeUtil.isTypedFloatType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkFloatToFloat(doubleValue, GoTypeUtil.isFloat32(targetType, constExpr)));
      }
      if (GoTypeUtil.isTypedComplexType(targetType, constExpr)) {
        return ThreeState.fromBoolean(checkFloatToFloat(doubleValue, GoTypeUtil.isComplex64(targetType, constExpr)));
      }
    }

    // A nonzero imaginary part can never fit a real target; for example 1+0i to int checks 1.0
    // against int's range.
    if (GoTypeUtil.isComplexType(constExprType, constExpr)) {
      Complex complexValue = constExprValue.getComplex();
      if (complexValue == null) return ThreeState.UNSURE;

      if (GoTypeUtil.isIntegerType(targetType, constExpr)) {
        return complexValue.im() != 0.0 ? ThreeState.NO : checkFloatToInteger(complexValue.re(), targetType, constExpr);
      }
      if (GoTypeUtil.isTypedFloatType(targetType, constExpr)) {
        return complexValue.im() != 0.0
               ? ThreeState.NO
               : ThreeState.fromBoolean(checkFloatToFloat(complexValue.re(), GoTypeUtil.isFloat32(targetType, constExpr)));
      }
      if (GoTypeUtil.isTypedComplexType(targetType, constExpr)) {
        // Both the real and the imaginary part must fit, since each is stored separately.
        boolean componentsCheck = checkFloatToFloat(complexValue.re(), GoTypeUtil.isComplex64(targetType, constExpr)) 
               && checkFloatToFloat(complexValue.im(), GoTypeUtil.isComplex64(targetType, constExpr));
        return ThreeState.fromBoolean(componentsCheck);
      }
    }
    
    return ThreeState.NO;
  }

  @NotNull
  private static ThreeState checkIntegerToInteger(long integerConstValue, @NotNull GoType integerTargetType, @Nullable PsiElement context) {
    Pair<Long, Long> bounds = GoTypeUtil.getIntegerTypeLimits(integerTargetType, context);
    return bounds == null ? ThreeState.UNSURE : ThreeState.fromBoolean(bounds.first <= integerConstValue && integerConstValue <= bounds.second); 
  }

  /**
   * Shared by float and complex targets; the boolean selects the 32-bit width.
   */
  private static boolean checkIntegerToFloat(long integerConstValue, boolean targetIsFloat32) {
    return targetIsFloat32 && Float.isFinite((float)integerConstValue) || Double.isFinite((double)integerConstValue);
  }

  @NotNull
  private static ThreeState checkFloatToInteger(double floatConstValue, @NotNull GoType integerTargetType, @Nullable PsiElement context) {
    // Rejects NaN, infinities and values with a fractional part: rint(3.0) equals 3.0, but
    // rint(3.5) does not.
    if (!Double.isFinite(floatConstValue) || Math.rint(floatConstValue) != floatConstValue) return ThreeState.NO;
    Pair<Long, Long> bounds = GoTypeUtil.getIntegerTypeLimits(integerTargetType, context);
    if (bounds == null) return ThreeState.UNSURE;

    // Values outside the long range, such as 1e30, are answered NO before the cast so the
    // comparison below only sees values that fit in a long.
    if (Long.MIN_VALUE <= floatConstValue && floatConstValue <= Long.MAX_VALUE) {
      long integerConstValue = (long)floatConstValue;
      return ThreeState.fromBoolean(bounds.first <= integerConstValue && integerConstValue <= bounds.second);
    }
    return ThreeState.NO;
  }

  private static boolean checkFloatToFloat(double floatConstValue, boolean targetIsFloat32) {
    // Only float32 can overflow: 1e39 cast to float becomes infinity, giving false, while any
    // finite double fits a 64-bit target.
    return !targetIsFloat32 || Float.isFinite((float)floatConstValue);
  }

  /**
   * Tries the permitted non-constant conversions in turn and returns true on the first match:
   * assignability, identical underlying types, pointers with identical base types, numeric to
   * numeric, complex to complex, conversions to string, string to byte or rune slice, and slice to
   * array pointer.
   */
  private static boolean isValidNonConstExpressionConversion(@Nullable GoTypeOwner typeOwner,
                                                             @NotNull GoType expressionType,
                                                             @NotNull GoType conversionType,
                                                             boolean strict,
                                                             @Nullable PsiElement context) {
    if (GoTypeUtil.isAssignable(conversionType, typeOwner, expressionType, strict)) return true;

    // nil converts only where it is assignable, so it skips all the structural rules below.
    if (GoExpressionUtil.isNil(typeOwner)) return false;

    GoType exprUnderlyingType = expressionType.getUnderlyingType(context);
    GoType conversionUnderlyingType = conversionType.getUnderlyingType(context);

    if (GoTypeUtil.identical(exprUnderlyingType, conversionUnderlyingType, strict, true, context)) {
      return true;
    }

    // Example: *A to *B where A and B share an identical underlying type is accepted even though
    // the pointer types differ.
    GoType exprPtrTypeBaseType = getBaseTypeIfPointerOrPointerAlias(expressionType, context);
    GoType conversionPtrTypeBaseType = getBaseTypeIfPointerOrPointerAlias(conversionType, context);

    boolean isIdenticalPtrBaseTypes = exprPtrTypeBaseType != null && conversionPtrTypeBaseType != null
           && GoTypeUtil.identical(exprPtrTypeBaseType.getUnderlyingType(context), conversionPtrTypeBaseType.getUnderlyingType(context),
                                   strict, true, context);
    if (isIdenticalPtrBaseTypes) {
      return true;
    }

    // Any mix of integer and float types is allowed, e.g. int64 to float32.
    boolean isBothIntegerOrFloat = ((GoTypeUtil.isIntegerType(exprUnderlyingType, context) || GoTypeUtil.isFloatType(exprUnderlyingType, context))
                   && (GoTypeUtil.isIntegerType(conversionUnderlyingType,context) || GoTypeUtil.isFloatType(conversionUnderlyingType, context)));
    if (isBothIntegerOrFloat) {
      return true;
    }

    if (GoTypeUtil.isComplexType(exprUnderlyingType, context) && GoTypeUtil.isComplexType(conversionUnderlyingType, context)) {
      return true;
    }

    // Integers, []byte and []rune convert to string.
    boolean isValidToString = GoTypeUtil.isString(conversionUnderlyingType, context)
           && (GoTypeUtil.isIntegerType(exprUnderlyingType, context)
               || GoTypeUtil.isByteSlice(exprUnderlyingType, context)
               || GoTypeUtil.isRuneSlice(exprUnderlyingType, context));
    if (isValidToString) {
      return true;
    }

    if (isValidStringToSlice(exprUnderlyingType, conversionUnderlyingType, context)) return true;

    // Slice-to-array-pointer needs two gates: the configured SDK must support it, and the file's
    // target version must support it or be unknown.
    GoSdk sdk = GoSdkService.getInstance(expressionType.getProject()).getSdk(GoUtil.module(context));
    if (sdk.supportsSliceToArrayPointerConversion()) {
      // The file comes from the context if there is one, and otherwise from the type owner, or
      // from the expression type when the owner is null.
      PsiFile file = context != null ? context.getContainingFile() : ((GoCompositeElement)ObjectUtils.notNull(typeOwner, expressionType)).getContainingFile();
      GoSdkVersion targetGoSdkVersion = GoTargetSdkVersionProvider.getTargetGoSdkVersion(file);
      if (targetGoSdkVersion == null || targetGoSdkVersion.supportsSliceToArrayPointerConversion()) {
        return isValidSliceToArrayPointer(exprUnderlyingType, conversionUnderlyingType, strict, context);
      }
    }

    return false;
  }

  /**
   * Covers string to []byte and string to []rune; the reverse direction is handled by the
   * to-string rule.
   */
  private static boolean isValidStringToSlice(@Nullable GoType from, @Nullable GoType to, @Nullable PsiElement context) {
    return GoTypeUtil.isString(from, context) && (GoTypeUtil.isByteSlice(to, context) || GoTypeUtil.isRuneSlice(to, context));
  }

  /**
   * Follows type-alias declarations until a pointer type is reached and returns what it points to.
   * Example: with type P = *T, passing P gives T. A non-alias or unresolved name gives null.
   */
  @Nullable
  private static GoType getBaseTypeIfPointerOrPointerAlias(@NotNull GoType type, @Nullable PsiElement context) {
    while (type != null && !(type instanceof GoPointerType)) {
      PsiElement resolve = type.resolve(context);
      GoTypeSpec typeSpec = resolve instanceof GoTypeSpec ? (GoTypeSpec)resolve : null;
      type = typeSpec != null && typeSpec.isTypeAlias() ? typeSpec.getSpecType().getType() : null;
    }
    return type != null ? ((GoPointerType)type).getType() : null;
  }

  private static boolean isValidSliceToArrayPointer(@Nullable GoType typeFrom, @Nullable GoType typeTo, boolean strict, @Nullable PsiElement context) {
    // Missing types are accepted only in non-strict mode.
    if (typeFrom == null || typeTo == null) return !strict;

    // [] -> (*)[x]
    GoArrayOrSliceType sliceType = ObjectUtils.tryCast(typeFrom, GoArrayOrSliceType.class);
    // The source must be a slice, not an array.
    if (sliceType == null || sliceType.isArray()) return false;

    GoType baseTypeOfPointer = getBaseTypeIfPointerOrPointerAlias(typeTo, context);

    GoType baseUType = baseTypeOfPointer != null ? baseTypeOfPointer.getUnderlyingType(context) : null;

    GoArrayOrSliceType arrayType = ObjectUtils.tryCast(baseUType, GoArrayOrSliceType.class);
    if (arrayType == null || !arrayType.isArray()) return false;

    // Only the element types are compared; the array length is not checked here.
    return GoTypeUtil.identical(sliceType.getType(), arrayType.getType(), strict, context);
  }
}
