/*
 * Checks Go index and slice expressions and reports problems to the shared holder. It first checks
 * that the operand can be indexed or sliced. For a map it then checks only that the key is
 * assignable to the key type. Otherwise it checks each constant low, high and max index for
 * integer type, for being non-negative and for staying in range of a known array length or
 * constant string byte length. Last, it checks that the constant indices are in non-decreasing
 * order. Checks run in that order, and an invalid operand or a map operand ends the visit early.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.selradex.util.Value;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Trinity;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

public class GoInvalidIndexOrSliceExpressionInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoInvalidIndexOrSliceExpressionInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitIndexOrSliceExpr(@NotNull GoIndexOrSliceExpr o) {
    super.visitIndexOrSliceExpr(o);
    // Skips an expression that has a type of its own, and calls or conversions with type
    // instantiation, so only indexing or slicing of a value is checked below.
    if (o.getType() != null || GoPsiUtil.isCallOrConversionWithTypeInstantiation(o)) {
      return;
    }
    GoExpression expr = o.getExpression();
    GoType type = expr != null ? expr.getGoType(null) : null;
    if (type == null) {
      return;
    }
    GoType underlyingType = type.getUnderlyingType(expr);
    // No checks are made on operands whose underlying type is a C type.
    if (underlyingType instanceof GoCType) {
      return;
    }

    boolean slice = !o.isIndexExpression();
    // Slicing uses a stricter rule than indexing, because arrays must also be addressable, while
    // indexing only needs an iterable, indexed underlying type.
    boolean operandIsOk = slice ? isValidSliceExpressionOperand(expr, underlyingType) : GoTypeUtil.isIterableAndIndexed(underlyingType, expr);
    if (!operandIsOk) {
      GoInspectionMessage message = slice ?
                                    message("go.inspection.problem.cannot.slice",
                                            code(expr), code(type.getPresentationText())) :
                                    message("go.inspection.problem.type.does.not.support.indexing",
                                            code(o), code(type.getPresentationText()));
      // Returns after reporting the operand so that index checks never run against a type that
      // cannot be indexed.
      myHolder.registerProblem(expr, message);
      return;
    }

    Trinity<GoExpression, GoExpression, GoExpression> indices = o.getIndices();
    // With neither low nor high present, as in `a[:]`, there is nothing to check.
    if (indices.first == null && indices.second == null) {
      return;
    }

    // A map index is only checked for key assignability; the bounds and order checks below do not
    // apply to maps.
    if (underlyingType instanceof GoMapType && indices.first != null) {
      GoType keyType = ((GoMapType)underlyingType).getKeyType();
      if (keyType != null) {
        GoTypeCheckResult result = GoTypeUtil.checkAssignable(keyType, (GoTypeOwner)indices.first, false);
        if (result instanceof GoTypesNotCompatible) {
          GoInspectionMessage message = GoTypeCheckingUtil.commonErrorDescription(indices.first, keyType, result);
          GoTypeCheckingUtil.registerProblem(myHolder, indices.first, message, keyType, result);
        }
      }
      return;
    }

    // The pointer is unwrapped so that indexing through a pointer to an array still sees the array
    // type and its length.
    GoType iterableType = GoPsiImplUtil.unwrapPointerIfNeeded(type);
    if (iterableType == null) {
      return;
    }
    String iterableTypeDescription = UsageViewUtil.getType(iterableType);
    // The length is -1 when it is unknown, and that value turns off the upper bound check in
    // checkIndex.
    int length = getLength(iterableType, expr);
    // This is false only for a string operand that is not constant, and it lowers the severity of
    // any bound problem to a weak warning.
    boolean constantLength = !GoTypeUtil.isString(iterableType, o) || expr.isConstant();
    checkIndex(indices.first, iterableTypeDescription, length, slice, constantLength);
    checkIndex(indices.second, iterableTypeDescription, length, slice, constantLength);
    checkIndex(indices.third, iterableTypeDescription, length, slice, constantLength);

    // Runs after the per-index checks and is reported on the whole expression, so an index can get
    // its own problem and also take part in an order problem.
    if (!isCorrectOrder(indices)) {
      myHolder.registerProblem(o, indices.third == null ?
                                  message("go.inspection.problem.invalid.low.high.indices") :
                                  message("go.inspection.problem.invalid.low.high.max.indices"));
    }
  }

  /**
   * A map can never be sliced, an array can be sliced only when it is addressable, and any other
   * operand must be iterable and indexed.
   */
  private static boolean isValidSliceExpressionOperand(@NotNull GoExpression operand, @Nullable GoType underlyingType) {
    if (underlyingType instanceof GoMapType) {
      return false;
    }
    // slicing an array requires an addressable operand
    if (GoTypeUtil.isArray(underlyingType, operand)) {
      return GoExpressionUtil.isAddressable(operand);
    }
    return GoTypeUtil.isIterableAndIndexed(underlyingType, operand);
  }

  /**
   * Reports at most one problem per index, checking type first, then sign, then upper bound, and
   * returning after the first failure.
   */
  private void checkIndex(@Nullable GoExpression expr, @NotNull String iterableTypeText, int length, boolean slice, boolean constantLength) {
    GoType type = expr != null ? expr.getGoType(null) : null;
    if (type == null) {
      return;
    }
    // An untyped constant must be representable as `int`; a constant beyond the int range is
    // reported here even though its type is otherwise acceptable.
    if (type instanceof GoLightType.LightUntypedType && expr.isConstant()) {
      Value<?> value = expr.getValue();
      if (value != null && ThreeState.NO == GoInvalidExpressionConversionInspection.isRepresentable(expr, value, type, 
                                                                                                   GoLightType.getIntType(expr), false)) {
        myHolder.registerProblem(expr, invalidIndexMessage(expr, iterableTypeText, slice,
                                                           GoBundle.message("go.inspection.problem.must.be.representable.by.int")));
        return;
      }
    }
    else {
      GoType underlyingType = type.getUnderlyingType(expr);
      // A typed index must have an integer underlying type; C types are accepted without further
      // checks.
      if (!(underlyingType instanceof GoCType) && !GoTypeUtil.isIntegerType(underlyingType, expr)) {
        myHolder.registerProblem(expr, invalidIndexMessage(expr, iterableTypeText, slice,
                                                           GoBundle.message("go.inspection.problem.must.be.of.integer.type")));
        return;
      }
    }

    // Indices with no constant integer value stop here, so the sign and bound checks apply only to
    // constants.
    Long index = getIntegerValue(expr);
    if (index == null) {
      return;
    }
    if (index < 0) {
      GoInspectionMessage description = invalidIndexMessage(expr, iterableTypeText, slice, 
                                                            GoBundle.message("go.inspection.problem.must.be.non.negative"));
      myHolder.registerProblem(expr, description, getSeverity(expr, constantLength));
      return;
    }

    // A slice bound may equal the length but an index may not. For an array of length 3, the slice
    // bound 3 passes because `high` is 4, while the index 3 is reported because `high` is 3.
    int high = slice ? length + 1 : length;
    // A negative length means the length is unknown, so no upper bound is checked.
    if (length >= 0 && index >= high) {
      // Only the wording of the message depends on whether the description is `string`; the
      // severity is the same for both.
      if ("string".equals(iterableTypeText)) {
        GoInspectionMessage description = invalidIndexMessage(expr, iterableTypeText, slice, 
                                                              GoBundle.message("go.inspection.problem.out.of.bounds.for.string", length));
        myHolder.registerProblem(expr, description, getSeverity(expr, constantLength));
      }
      else {
        GoInspectionMessage description = invalidIndexMessage(expr, iterableTypeText, slice, 
                                                              GoBundle.message("go.inspection.problem.out.of.bounds.for.array", length));
        myHolder.registerProblem(expr, description, getSeverity(expr, constantLength));
      }
    }
  }

  /**
   * Only the constant indices are collected, in their order, and adjacent pairs are compared. For
   * `a[2:n:1]` the list is [2, 1], so the order is reported as wrong. With zero or one constant
   * there is nothing to compare.
   */
  private static boolean isCorrectOrder(@NotNull Trinity<GoExpression, GoExpression, GoExpression> indices) {
    List<Long> indexValues = new ArrayList<>(3);
    ContainerUtil.addIfNotNull(indexValues, getIntegerValue(indices.first));
    ContainerUtil.addIfNotNull(indexValues, getIntegerValue(indices.second));
    ContainerUtil.addIfNotNull(indexValues, getIntegerValue(indices.third));
    if (indexValues.size() == 2) {
      return isLessOrEqual(indexValues.get(0), indexValues.get(1));
    } else if (indexValues.size() == 3) {
      return isLessOrEqual(indexValues.get(0), indexValues.get(1)) && isLessOrEqual(indexValues.get(1), indexValues.get(2));
    }
    return true;
  }

  @Nullable
  private static Long getIntegerValue(@Nullable GoExpression expr) {
    Value<?> value = expr != null ? expr.getValue() : null;
    // Null when there is no value or the value is not an integer.
    return value != null ? value.getInteger() : null;
  }

  private static boolean isLessOrEqual(@Nullable Long a, @Nullable Long b) {
    // A missing value never makes the order wrong.
    return a == null || b == null || a <= b;
  }

  @NotNull
  private static GoInspectionMessage invalidIndexMessage(@NotNull GoExpression index, @NotNull @NlsSafe String iterableTypeText,
                                                 boolean slice, @NotNull @NlsSafe String details) {
    // The slice message leaves out the type text, and the index message includes it.
    GoInspectionMessage message = slice
                                  ? message("go.inspection.problem.invalid.slice.index", code(index), details)
                                  : message("go.inspection.problem.invalid.iterable.index", iterableTypeText, code(index), details);
    return message;
  }

  @NotNull
  private static ProblemHighlightType getSeverity(@NotNull GoExpression expr, boolean constantLength) {
    // A full error needs both a constant index and a constant length; otherwise the problem is
    // only a weak warning.
    return constantLength && expr.isConstant() ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : ProblemHighlightType.WEAK_WARNING;
  }

  /**
   * For a string, the length is the UTF-8 byte count of its constant value, so `"héllo"` gives 6.
   * It is -1 when the string value, or the type, gives no known length.
   */
  private static int getLength(@Nullable GoType type, @NotNull GoExpression expr) {
    if (type instanceof GoArrayOrSliceType) {
      return ((GoArrayOrSliceType)type).getLength();
    }
    if (GoTypeUtil.isString(type, expr)) {
      Value<?> value = expr.getValue();
      String stringValue = value != null ? value.getString() : null;
      return stringValue != null ? stringValue.getBytes(StandardCharsets.UTF_8).length : -1;
    }
    return -1;
  }
}
