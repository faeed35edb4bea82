/*
 * Supplies the expected type for the expressions in an expression switch's case clauses, built
 * from the switch condition. The constructor works out the condition's type, passes it through
 * GoTypeUtil.getInterfaceIfNull and hands the result to the superclass, where it is read back as
 * myType. checkCompatibleWith first handles nil operands, then rejects variadic operands, type
 * lists and void types, and finally accepts a case value assignable either to or from myType.
 */
package com.selradex.psi.impl.expectedTypes;

import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatible;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoExprCaseClauseExpectedType extends GoExpectedTypeImpl {
  public GoExprCaseClauseExpectedType(@NotNull GoExprSwitchStatement switchStatement) {
    super(GoTypeUtil.getInterfaceIfNull(getSwitchExpressionExpectedType(switchStatement), switchStatement));
  }

  @NotNull
  @Override
  public GoTypeCheckResult checkCompatibleWith(@Nullable GoType type,
                                               @Nullable GoTypeOwner typeOwner,
                                               boolean strict,
                                               boolean isVariadic,
                                               @Nullable ResolveState state) {
    // A nil case value is accepted outright when variadic; otherwise the inherited isNilCompatible
    // rule decides.
    if (GoExpressionUtil.isNil(typeOwner)) {
      return GoTypeCheckResult.of(isVariadic || isNilCompatible(strict, state));
    }
    else if (isVariadic) {
      return new GoTypesNotCompatible();
    }
    else if (type instanceof GoTypeList || myType instanceof GoTypeList ||
             type instanceof GoLightType.LightVoidType || myType instanceof GoLightType.LightVoidType) {
      return new GoTypesNotCompatible();
    }
    else if (type == null) {
      // An operand whose type could not be computed passes only in non-strict mode.
      return GoTypeCheckResult.of(!strict);
    }
    else {
      PsiElement context = GoPsiImplUtil.getContextElement(state);
      // assignability in either direction is accepted
      GoTypeCheckResult result = GoTypeUtil.checkAssignable(type, typeOwner, myType, context, strict);
      // The reverse check runs only after the forward one fails, and its result replaces the
      // first, so a failure returned here always comes from the reverse direction.
      if (!(result instanceof GoTypesCompatible)) {
        result = GoTypeUtil.checkAssignable(myType, typeOwner, type, context, strict);
      }
      return result;
    }
  }

  /**
   * Untyped condition types are made concrete here so that case values compare against a real
   * type. An untyped boolean becomes the builtin bool, an untyped constant goes through
   * GoTypeUtil.getDefaultType, and a switch with no condition at all also expects bool.
   */
  private static GoType getSwitchExpressionExpectedType(@NotNull GoExprSwitchStatement switchStatement) {
    GoExpression expr = switchStatement.getCondition();
    if (expr != null) {
      GoType type = expr.getGoType(null);
      if (type instanceof GoLightType.LightUntypedBoolType) {
        return GoPsiImplUtil.getBuiltinType("bool", switchStatement);
      }
      else if (type instanceof GoLightType.LightUntypedType && expr.isConstant()) {
        return GoTypeUtil.getDefaultType(type);
      }
      return type;
    }
    return GoPsiImplUtil.getBuiltinType("bool", switchStatement);
  }
}
