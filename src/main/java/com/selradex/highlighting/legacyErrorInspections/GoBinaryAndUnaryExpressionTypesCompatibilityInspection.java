/*
 * Reports Go type errors in unary and binary operations, plain and compound assignments, var/const
 * specs with a declared type, short variable declarations, send statements and increment/decrement
 * statements. Binary expressions and compound assignments go through the four-argument
 * checkTypesCompatibility, which works in a fixed order: C-type bail-out, nil handling, mismatched
 * types, untyped-constant conversion, shift count, then operator applicability for each operand.
 * Plain assignments and declarations go through processAssignments, which pairs each left element
 * with a right type and checks assignability. Every problem goes to the holder passed to the
 * constructor.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoLightType.LightUntypedNumericType;
import com.selradex.psi.impl.GoLightType.LightUntypedStringType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.typesCompatibility.GoTypeCheckResult;
import com.selradex.psi.impl.typesCompatibility.GoTypesCompatible;
import com.selradex.psi.impl.typesCompatibility.GoTypesNotCompatible;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.sdk.GoTargetSdkVersionProvider;
import com.selradex.util.Complex;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Consumer;
import com.intellij.util.ThreeState;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;
import static com.selradex.psi.impl.GoLightType.getBoolType;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.newArrayList;

public class GoBinaryAndUnaryExpressionTypesCompatibilityInspection extends GoVisitor {
  /**
   * Each operator set pairs the binary token with its compound-assignment token, so the same
   * checks serve both binary expressions and statements like x *= y.
   */
  private static final TokenSet MUL_OP =
    TokenSet.create(GoTypes.MUL, GoTypes.MUL_ASSIGN, GoTypes.QUOTIENT, GoTypes.QUOTIENT_ASSIGN);
  /**
   * Shifts are exempt from the mismatch and constant-conversion steps because their operands may
   * have different types; the right side is validated as a shift count instead.
   */
  private static final TokenSet SHIFT_OP =
    TokenSet.create(GoTypes.SHIFT_LEFT, GoTypes.SHIFT_LEFT_ASSIGN, GoTypes.SHIFT_RIGHT, GoTypes.SHIFT_RIGHT_ASSIGN);
  /**
   * For && and || the mismatch check is relaxed: non-identical operand types pass if either type
   * is assignable to the other.
   */
  private static final TokenSet BOOL_OP = TokenSet.create(GoTypes.COND_OR, GoTypes.COND_AND);
  /**
   * Plus also accepts strings, for concatenation, while minus accepts numbers only.
   */
  private static final TokenSet PLUS_OP = TokenSet.create(GoTypes.PLUS, GoTypes.PLUS_ASSIGN);
  private static final TokenSet MINUS_OP = TokenSet.create(GoTypes.MINUS, GoTypes.MINUS_ASSIGN);
  /**
   * == and != need comparable operands; a nil operand is allowed only against types that
   * GoTypeUtil.isAllowedComparingToNil accepts.
   */
  private static final TokenSet COMPARE_OP = TokenSet.create(GoTypes.EQ, GoTypes.NOT_EQ);
  /**
   * Ordered comparisons are never valid with a nil operand; processNil reports them as an
   * undefined operator.
   */
  private static final TokenSet ORDERED_COMPARE_OP =
    TokenSet.create(GoTypes.LESS, GoTypes.LESS_OR_EQUAL, GoTypes.GREATER, GoTypes.GREATER_OR_EQUAL);
  /**
   * These operators accept integer types, untyped integer constants and C types.
   */
  private static final TokenSet INTEGER_OP =
    TokenSet.create(GoTypes.BIT_OR, GoTypes.BIT_OR_ASSIGN, GoTypes.BIT_XOR, GoTypes.BIT_XOR_ASSIGN, GoTypes.BIT_CLEAR,
                    GoTypes.BIT_CLEAR_ASSIGN, GoTypes.REMAINDER, GoTypes.REMAINDER_ASSIGN, GoTypes.BIT_AND, GoTypes.BIT_AND_ASSIGN);
  /**
   * Shared sink that receives every problem this visitor reports.
   */
  @NotNull private final GoProblemsHolder myHolder;

  public GoBinaryAndUnaryExpressionTypesCompatibilityInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitUnaryExpr(@NotNull GoUnaryExpr o) {
    PsiElement operator = o.getOperator();
    if (operator == null) return;
    GoExpression expression = o.getExpression();
    GoType type = expression != null ? expression.getGoType(null) : null;
    GoType underlyingType = type != null ? type.getUnderlyingType(expression) : null;
    // An unknown type or a C type stops the check, so nothing is reported for unresolved operands.
    if (underlyingType == null || underlyingType instanceof GoCType) return;
    IElementType operatorType = operator.getNode().getElementType();
    // The receive operator is not one of the listed cases, so
    // isOperatorApplicableToUnaryExpressionType returns true for it and control reaches the
    // channel checks below.
    if (!isOperatorApplicableToUnaryExpressionType(operatorType, underlyingType, o)) {
      // The message shows the declared type rather than the underlying one, so a named type is
      // reported by its name.
      myHolder.registerProblem(o, message("go.inspection.problem.invalid.unary.operation", operator.getText() + " " + type.getPresentationText()));
    }
    else if (operatorType == GoTypes.ARROW) {
      // Only a send-only channel is rejected; bidirectional and receive-only channels are valid to
      // receive from.
      if (underlyingType instanceof GoChannelType) {
        if (((GoChannelType)underlyingType).getDirection() == GoPsiImplUtil.ChannelDirection.SEND) {
          myHolder.registerProblem(o, message("go.inspection.problem.receive.from.send.only.type", o.getText(), type.getPresentationText()));
        }
      }
      else {
        myHolder.registerProblem(o, message("go.inspection.problem.receive.from.non.chan.type", o.getText(), type.getPresentationText()));
      }
    }
  }

  @Override
  public void visitBinaryExpr(@NotNull GoBinaryExpr o) {
    PsiElement operator = o.getOperator();
    if (operator == null) return;
    checkTypesCompatibility(o.getLeft(), o.getRight(), operator, o);
  }

  @Override
  public void visitVarOrConstSpec(@NotNull GoVarOrConstSpec o) {
    if (o.getType() == null) return;
    GoVarOrConstSpec<? extends GoVarOrConstDefinition> spec = o;
    // Passing true makes processAssignments include blank definitions too.
    checkTypesCompatibility(spec.getDefinitionList(), spec.getExpressionList(), true);
  }

  @Override
  public void visitShortVarDeclaration(@NotNull GoShortVarDeclaration o) {
    checkTypesCompatibility(o.getVarDefinitionList(), o.getExpressionList(), false);
  }

  @Override
  public void visitAssignmentStatement(@NotNull GoAssignmentStatement o) {
    PsiElement operator = o.getAssignOp().getOperator();
    if (operator == null) return;
    if (operator.getNode().getElementType() == GoTypes.ASSIGN) {
      checkTypesCompatibility(o.getLeftHandExprList().getExpressionList(), o.getExpressionList(), false);
    }
    else {
      processAssignments(
        o.getLeftHandExprList().getExpressionList(),
        o.getExpressionList(),
        assignmentInfo -> checkTypesCompatibility(assignmentInfo.left, assignmentInfo.right, operator, o),
        false
      );
    }
  }

  @Override
  public void visitSendStatement(@NotNull GoSendStatement o) {
    GoExpression channelExpression = o.getChannelExpression();
    GoType type = channelExpression.getGoType(null);
    GoType underlyingType = type != null ? type.getUnderlyingType(channelExpression) : null;
    if (underlyingType instanceof GoChannelType) {
      checkSendExpressionType(o, (GoChannelType)underlyingType);
    }
    else if (type != null) {
      myHolder.registerProblem(o, message("go.inspection.problem.send.to.non.chan.type", o.getText(), type.getPresentationText()));
    }
  }

  /**
   * Rejects sending on a receive-only channel and otherwise checks that the sent value is
   * assignable to the channel's element type.
   */
  private void checkSendExpressionType(@NotNull GoSendStatement sendStatement, @NotNull GoChannelType channelType) {
    if (channelType.getDirection() == GoPsiImplUtil.ChannelDirection.RECEIVER) {
      myHolder.registerProblem(sendStatement, message("go.inspection.problem.send.to.receive.only.type", sendStatement.getText(), channelType.getPresentationText()));
      return;
    }
    GoType expectedType = channelType.getType();
    GoExpression sendExpression = sendStatement.getSendExpression();
    if (sendExpression == null) return;
    // If the element type is unknown the result stays null, which is not GoTypesNotCompatible, so
    // nothing is reported.
    GoTypeCheckResult result = expectedType != null ? GoTypeUtil.checkAssignable(expectedType, sendExpression, false) : null;
    if (result instanceof GoTypesNotCompatible) {
      GoInspectionMessage message = GoTypeCheckingUtil.commonErrorDescription(sendExpression, expectedType, result);
      GoTypeCheckingUtil.registerProblem(myHolder, sendExpression, message, expectedType, result);
    }
  }

  @Override
  public void visitIncDecStatement(@NotNull GoIncDecStatement o) {
    GoExpression expression = o.getExpression();
    GoType type = expression.getGoType(null);
    GoType underlyingType = type != null ? type.getUnderlyingType(expression) : null;
    if (underlyingType == null
        || underlyingType instanceof GoCType
        || GoTypeUtil.isNumericType(underlyingType, expression)) {
      return;
    }
    myHolder.registerProblem(expression, message("go.inspection.problem.invalid.inc.dec.operation", o.getText(), type.getPresentationText()));
  }

  /**
   * Checks, for each left/right pair from processAssignments, that the right type is assignable to
   * the left type; a pair with either type unknown is skipped.
   */
  private void checkTypesCompatibility(@NotNull final List<? extends GoTypeOwner> leftElements, @NotNull final List<GoExpression> rightElements,
                                       final boolean skipBlank) {
    processAssignments(leftElements, rightElements, assignmentInfo -> {
      GoType leftType = assignmentInfo.left.getGoType(null);
      GoType rightType = assignmentInfo.rightType;
      if (leftType == null || rightType == null) return;

      // The precomputed rightType is used instead of the expression's own type, so each position
      // of a multi-value right side is checked against its own type.
      GoTypeCheckResult result = GoTypeUtil.checkAssignable(leftType, assignmentInfo.right, rightType, false);
      if (result instanceof GoTypesCompatible) return;
      // When one right expression feeds several targets, the message names the target and its
      // type, because the shared right expression alone does not show which value failed.
      if (assignmentInfo.multipleAssignment) {
        String leftText = GoBundle.message("go.inspection.problem.expression.with.type", assignmentInfo.left.getText(), leftType.getPresentationText());
        GoInspectionMessage message = message("go.inspection.problem.cannot.assign.in.multiple.assignment", rightType.getPresentationText(), leftText);
        GoTypeCheckingUtil.registerProblem(myHolder, assignmentInfo.right, message, leftType, result);
      }
      else {
        GoInspectionMessage message = GoTypeCheckingUtil.commonErrorDescription(assignmentInfo.right, rightType, leftType, result);
        GoTypeCheckingUtil.registerProblem(myHolder, assignmentInfo.right, message, leftType, result);
      }
    }, skipBlank);
  }

  /**
   * Checks one operator application: left and right operands, the operator token, and the element
   * that problems are reported on (the binary expression or the assignment statement). Each
   * failing step reports at most one problem and returns, so later steps never repeat an earlier
   * error.
   */
  private void checkTypesCompatibility(@NotNull GoTypeOwner left,
                                       @Nullable GoExpression right,
                                       @NotNull PsiElement operator,
                                       @NotNull PsiElement elementToReport) {
    GoType leftType = left.getGoType(null);
    GoType leftUnderlyingType = leftType != null ? leftType.getUnderlyingType(left) : null;
    if (leftUnderlyingType instanceof GoCType) return;

    GoType rightType = right != null ? right.getGoType(null) : null;
    GoType rightUnderlyingType = rightType != null ? rightType.getUnderlyingType(right) : null;
    if (rightUnderlyingType instanceof GoCType) return;

    // processNil returns false whenever either operand is nil, after reporting any nil-specific
    // problem, so the type checks below never see a nil operand.
    if (!processNil(left, right, operator)) return;
    IElementType operatorType = operator.getNode().getElementType();
    // isTypesMismatch is true only if both types are non-null, so the presentation texts below are
    // safe to read.
    if (isTypesMismatch(leftType, leftUnderlyingType, rightType, rightUnderlyingType, operatorType, left)) {
      myHolder.registerProblem(elementToReport, message("go.inspection.problem.invalid.operation.mismatched.types",
                                                        elementToReport.getText(),
                                                        leftType.getPresentationText(),
                                                        rightType.getPresentationText()));
      return;
    }

    // Untyped numeric constants take the other operand's typed numeric type, e.g. for x + c with x
    // of type int8 and c an untyped constant, c must convert to int8; only a definite NO from
    // canBeConverted is reported.
    if (rightUnderlyingType != null && leftUnderlyingType != null && !SHIFT_OP.contains(operatorType)) {
      // The left operand must be a GoExpression for the conversion check; other type owners skip
      // this branch.
      if (GoTypeUtil.isUntypedNumericType(leftUnderlyingType) && isTypedNumericType(rightUnderlyingType, left) && left instanceof GoExpression) {
        if (!canBeConverted((GoExpression)left, leftUnderlyingType, rightUnderlyingType)) {
          registerConstantConvertProblem(elementToReport, left, rightUnderlyingType);
          return;
        }
        // After a successful conversion the left side is treated as the right side's type in the
        // applicability checks below.
        leftUnderlyingType = rightUnderlyingType;
      }

      if (GoTypeUtil.isUntypedNumericType(rightUnderlyingType) && isTypedNumericType(leftUnderlyingType, left)) {
        if (!canBeConverted(right, rightUnderlyingType, leftUnderlyingType)) {
          registerConstantConvertProblem(elementToReport, right, leftUnderlyingType);
          return;
        }
        rightUnderlyingType = leftUnderlyingType;
      }
    }

    // The right operand is validated first: for shifts as a shift count, otherwise by the
    // operator-applicability table on its possibly converted underlying type.
    if (rightType != null) {
      if (SHIFT_OP.contains(operatorType)) {
        GoInspectionMessage message = getInvalidShiftCountError(rightType, rightUnderlyingType, right, elementToReport);
        if (message != null) {
          myHolder.registerProblem(elementToReport, message);
          return;
        }
      }
      else if (!isOperatorApplicableToType(operatorType, rightUnderlyingType, right)) {
        @NlsSafe String presentationText = rightType.getPresentationText();
        registerOperatorNotDefined(elementToReport, operator, presentationText);
        return;
      }
    }

    // The left operand is checked last; for shifts it uses a separate rule that demands an
    // integer-like value rather than the general table.
    if (leftType != null && left instanceof GoExpression 
        && !isOperatorApplicableToLeftOperand(operatorType, leftUnderlyingType, (GoExpression)left)) {
      @NlsSafe String presentationText = leftType.getPresentationText();
      registerOperatorNotDefined(elementToReport, operator, presentationText);
    }
  }

  /**
   * Returns true only when neither operand is nil, so the caller continues. Otherwise it reports
   * and returns false: one nil compared to a type that cannot be compared to nil, or nil in a
   * non-comparison, gives "cannot convert nil"; nil in an ordered comparison gives "operator not
   * defined". Two nils with == or != are not reported. Two nils with a non-comparison operator
   * give "operator not defined" for nil.
   */
  private boolean processNil(@NotNull GoTypeOwner left, @Nullable GoExpression right, @NotNull PsiElement operator) {
    // Parentheses are unwrapped so that (nil) also counts as nil; a left owner that is not an
    // expression is never nil.
    GoExpression l = left instanceof GoExpression ? ((GoExpression)left).unwrapParentheses() : null;
    GoExpression r = GoPsiImplUtil.unwrapParentheses(right);
    boolean leftNil = GoExpressionUtil.isNil(l);
    boolean rightNil = GoExpressionUtil.isNil(r);
    if (!leftNil && !rightNil) return true;

    // When both sides are nil, leftNil is true, so typeOwner is the right nil and nil is the left
    // one.
    GoTypeOwner typeOwner = leftNil ? r : l;
    GoTypeOwner nil = leftNil ? l : r;
    GoType type = typeOwner != null ? typeOwner.getGoType(null) : null;
    // If the other side's type is unknown, the method stops without reporting but still blocks the
    // later checks.
    if (type == null) return false;

    ASTNode operatorNode = operator.getNode();
    IElementType operatorType = operatorNode != null ? operatorNode.getElementType() : null;
    boolean bothNil = leftNil && rightNil;
    if (isCompareOp(operatorType)) {
      if (!bothNil && !GoTypeUtil.isAllowedComparingToNil(type, typeOwner)) {
        registerCannotConvertNilToType(nil, type);
      }
      else if (ORDERED_COMPARE_OP.contains(operatorType)) {
        @NlsSafe String presentationText = type.getPresentationText();
        registerOperatorNotDefined(typeOwner, operator, presentationText);
      }
    }
    else if (!bothNil) {
      registerCannotConvertNilToType(nil, type);
    }
    else {
      registerOperatorNotDefined(l, operator, "nil");
    }
    return false;
  }

  private void registerCannotConvertNilToType(@NotNull GoTypeOwner typeOwner, @NotNull GoType type) {
    myHolder.registerProblem(typeOwner, message("go.inspection.problem.cannot.convert.nil.to.type", code("nil"), code(type.getPresentationText())));
  }

  private void registerOperatorNotDefined(@NotNull PsiElement element, @NotNull PsiElement operator, @NotNull @Nls String typeText) {
    myHolder.registerProblem(element, message("go.inspection.problem.operator.not.defined", element.getText(), operator.getText(), typeText));
  }

  /**
   * True when both types are known, the operator is not a shift, neither untyped-constant
   * exemption applies and the types are not identical. Comparison and boolean operators are also
   * excused if either type is assignable to the other. For int + int64 under Go's rules every
   * condition holds, so it is a mismatch; for == on non-identical types it is a mismatch only if
   * neither is assignable to the other.
   */
  private static boolean isTypesMismatch(@Nullable GoType leftType,
                                         @Nullable GoType leftUnderlyingType,
                                         @Nullable GoType rightType,
                                         @Nullable GoType rightUnderlyingType,
                                         @NotNull IElementType operatorType,
                                         @Nullable PsiElement context) {
    return leftType != null && rightType != null
           && leftUnderlyingType != null && rightUnderlyingType != null
           && !SHIFT_OP.contains(operatorType)
           && !isUntypedNumericAndNumeric(leftUnderlyingType, rightUnderlyingType, context)
           && !isUntypedStringAndString(leftUnderlyingType, rightUnderlyingType, context)
           && !GoTypeUtil.identical(leftType, rightType, false, context)
           && ((!isCompareOp(operatorType) && !BOOL_OP.contains(operatorType))
               || (!GoTypeUtil.isAssignable(leftType, null, rightType, context, false) &&
                   !GoTypeUtil.isAssignable(rightType, null, leftType, context, false)));
  }

  /**
   * True when one side is an untyped string constant and the other is any string type, in either
   * order.
   */
  private static boolean isUntypedStringAndString(@NotNull GoType left, @NotNull GoType right, @Nullable PsiElement context) {
    return left instanceof LightUntypedStringType && GoTypeUtil.isString(right, context) ||
           right instanceof LightUntypedStringType && GoTypeUtil.isString(left, context);
  }

  /**
   * True when one side is an untyped numeric constant and the other is any numeric type, in either
   * order.
   */
  private static boolean isUntypedNumericAndNumeric(@NotNull GoType left, @NotNull GoType right, @Nullable PsiElement context) {
    return left instanceof LightUntypedNumericType && GoTypeUtil.isNumericType(right, context)
           || right instanceof LightUntypedNumericType && GoTypeUtil.isNumericType(left, context);
  }

  private static boolean isCompareOp(IElementType operatorType) {
    return COMPARE_OP.contains(operatorType) || ORDERED_COMPARE_OP.contains(operatorType);
  }

  /**
   * Pairs left elements with right values and passes each pair to the consumer. A single comma-ok
   * right expression yields two types, its own and bool; otherwise the types come from
   * GoTypeUtil.getTypesOfExpressions. For v, ok := m[k] there is one expression and two types, so
   * both pairs use m[k], with types [value type, bool]. Only min(left count, right type count)
   * pairs are produced, so extra elements on either side are ignored.
   */
  private static void processAssignments(@NotNull List<? extends GoTypeOwner> leftElements,
                                         @NotNull List<GoExpression> rightExpressions,
                                         @NotNull Consumer<AssignmentInfo> consumer,
                                         boolean skipBlank) {
    GoExpression firstExpression = getFirstItem(rightExpressions);
    List<GoType> rightTypes = firstExpression != null && rightExpressions.size() == 1 && GoExpressionUtil
      .hasSecondBoolValueWhichCanBeOmitted(firstExpression)
                              ? newArrayList(firstExpression.getGoType(null), getBoolType(firstExpression))
                              : GoTypeUtil.getTypesOfExpressions(rightExpressions);
    // Differing counts mean that one right expression supplies several values, so every pair
    // reuses the first right expression.
    boolean isMultipleAssignment = rightExpressions.size() != rightTypes.size();
    for (int i = 0, count = Math.min(leftElements.size(), rightTypes.size()); i < count; i++) {
      GoTypeOwner left = leftElements.get(i);
      // With skipBlank true every element is consumed; with false, named elements that are blank
      // identifiers are skipped.
      if (skipBlank || !(left instanceof GoNamedElement) || !((GoNamedElement)left).isBlank()) {
        GoExpression right = rightExpressions.get(isMultipleAssignment ? 0 : i);
        consumer.consume(new AssignmentInfo(left, right, rightTypes.get(i), isMultipleAssignment));
      }
    }
  }

  /**
   * One left/right pairing; rightType may be null, and multipleAssignment marks a pair that shares
   * its right expression with other targets.
   */
  static class AssignmentInfo {
    final boolean multipleAssignment;
    final GoTypeOwner left;
    final GoExpression right;
    final GoType rightType;

    AssignmentInfo(@NotNull GoTypeOwner left, @NotNull GoExpression right, @Nullable GoType rightType, boolean multipleAssignment) {
      this.multipleAssignment = multipleAssignment;
      this.left = left;
      this.right = right;
      this.rightType = rightType;
    }
  }

  /**
   * + and - need a numeric operand, ! needs a boolean one, and ^ needs an integer type, an untyped
   * integer or a C type; any other operator, including receive, is accepted here.
   */
  private static boolean isOperatorApplicableToUnaryExpressionType(@NotNull IElementType operatorType,
                                                                  @NotNull GoType unaryExpressionType,
                                                                  @Nullable PsiElement context) {
    if (operatorType == GoTypes.MINUS || operatorType == GoTypes.PLUS) 
      return GoTypeUtil.isNumericType(unaryExpressionType, context);
    if (operatorType == GoTypes.NOT) 
      return GoTypeUtil.isBoolean(unaryExpressionType, context);
    if (operatorType == GoTypes.BIT_XOR) 
      return GoTypeUtil.isIntegerType(unaryExpressionType, context) || isUntypedIntegerOrCType(unaryExpressionType, context);
    return true;
  }

  /**
   * For shifts the left operand must be an integer type, an untyped integer, a C type or an
   * untyped numeric constant with an integral value of either sign: a constant whose value is 1.0
   * passes because floor(1.0) equals 1.0. Other operators use the general applicability table.
   */
  private static boolean isOperatorApplicableToLeftOperand(@NotNull IElementType operatorType, 
                                                           @NotNull GoType leftOperandType, 
                                                           @NotNull GoExpression leftExpression) {
    if (SHIFT_OP.contains(operatorType)) {
      return GoTypeUtil.isIntegerType(leftOperandType, leftExpression) 
             || isUntypedIntegerOrCType(leftOperandType, leftExpression)
             || hasUntypedIntegerValue(leftExpression, leftOperandType, true);
    }
    else {
      return isOperatorApplicableToType(operatorType, leftOperandType, leftExpression);
    }
  }
  
  /**
   * Returns the problem for an invalid shift count, or null when it is valid or a C type. A
   * constant count must be integral and non-negative: -1 fails hasUntypedIntegerValue and yields
   * "negative shift count" when signed shifts are supported, or "must be unsigned" when they are
   * not. A non-constant count must be an unsigned integer type without signed-shift support, or
   * any integer type with it.
   */
  @Nullable
  private static GoInspectionMessage getInvalidShiftCountError(@NotNull GoType type,
                                                               @NotNull GoType underlyingType,
                                                               @NotNull GoExpression expression,
                                                               @NotNull PsiElement elementToReport) {
    if (underlyingType instanceof GoCType) return null;
    boolean isConstant = GoTypeUtil.isUntypedNumericType(underlyingType);
    if (isConstant) {
      if (hasUntypedIntegerValue(expression, underlyingType, false)) return null;
      if (!supportsSignedShift(expression)) {
        return message("go.inspection.problem.shift.count.must.be.unsigned.integer", elementToReport.getText(), type.getPresentationText());
      }
      return !GoTypeUtil.isIntegerType(underlyingType, expression)
             ? message("go.inspection.problem.shift.count.must.be.integer", elementToReport.getText(), type.getPresentationText())
             : message("go.inspection.problem.negative.shift.count", elementToReport.getText());
    }

    if (!supportsSignedShift(expression)) {
      return !GoTypeUtil.isUintType(underlyingType, expression)
             ? message("go.inspection.problem.shift.count.must.be.unsigned.integer", elementToReport.getText(), type.getPresentationText()) : null;
    }
    return !GoTypeUtil.isIntegerType(underlyingType, expression)
           ? message("go.inspection.problem.shift.count.must.be.integer", elementToReport.getText(), type.getPresentationText()) : null;
  }

  /**
   * Signed shift counts are allowed only if the module's SDK supports them and the file's target
   * version, when one is set, also does; with no target version the SDK decides.
   */
  private static boolean supportsSignedShift(@NotNull GoExpression expression) {
    GoSdk sdk = GoSdkService.getInstance(expression.getProject()).getSdk(GoUtil.module(expression));
    if (!sdk.supportsSignedShift()) return false;
    GoSdkVersion targetGoSdkVersion = GoTargetSdkVersionProvider.getTargetGoSdkVersion(expression.getContainingFile());
    return targetGoSdkVersion == null || targetGoSdkVersion.supportsSignedShift();
  }

  /**
   * Unlisted operators, such as shifts, are accepted here because they are validated elsewhere.
   */
  private static boolean isOperatorApplicableToType(@NotNull IElementType operatorType, @NotNull GoType operandType, @Nullable PsiElement context) {
    if (MINUS_OP.contains(operatorType) || MUL_OP.contains(operatorType)) 
      return GoTypeUtil.isNumericType(operandType, context);
    if (BOOL_OP.contains(operatorType)) 
      return GoTypeUtil.isBoolean(operandType, context);
    if (INTEGER_OP.contains(operatorType)) 
      return GoTypeUtil.isIntegerType(operandType, context) || isUntypedIntegerOrCType(operandType, context);
    if (PLUS_OP.contains(operatorType)) 
      return GoTypeUtil.isNumericType(operandType, context) || GoTypeUtil.isString(operandType, context);
    if (COMPARE_OP.contains(operatorType)) 
      return GoTypeUtil.isComparable(operandType, context);
    if (ORDERED_COMPARE_OP.contains(operatorType)) 
      return GoTypeUtil.isOrderedComparable(operandType, context);
    return true;
  }

  /**
   * The target type is shown with getText, not getPresentationText, unlike the other messages in
   * this class.
   */
  private void registerConstantConvertProblem(@NotNull PsiElement element, @NotNull PsiElement constant, @NotNull GoType type) {
    myHolder.registerProblem(element, message("go.inspection.problem.cannot.convert.constant", element.getText(), constant.getText(), type.getText()));
  }

  // True if an untyped numeric constant holds an integral value (non-negative unless signed); unknown values are accepted
  private static boolean hasUntypedIntegerValue(@NotNull GoExpression expression, @NotNull GoType type, boolean signed) {
    if (!GoTypeUtil.isUntypedNumericType(type)) return false;
    Value value = expression.getValue();
    // Integer constants need a known value, and must be non-negative unless signed.
    if (value == null) return true;
    if (GoTypeUtil.isIntegerType(type, expression)) {
      Long intValue = value.getInteger();
      return intValue != null && (signed || (intValue >= 0));
    }
    if (GoTypeUtil.isComplexType(type, expression)) {
      Complex complex = value.getComplex();
      // A complex constant counts only when its imaginary part is zero and its real part is
      // integral, so 2+0i passes while 2.5 or 1i fail.
      return complex != null && complex.im() == 0.0 && complex.re() == Math.floor(complex.re()) && (signed || complex.re() >= 0.0);
    }
    if (GoTypeUtil.isFloatType(type, expression)) {
      Double doubleValue = value.getDouble();
      return doubleValue != null && doubleValue == Math.floor(doubleValue) && (signed || doubleValue >= 0.0);
    }
    // Untyped kinds that are none of integer, complex or float return false.
    return false;
  }
  
  /**
   * ThreeState.UNSURE counts as convertible, so only definite conversion failures are reported.
   */
  private static boolean canBeConverted(@NotNull GoExpression expression, @NotNull GoType constExprType, @NotNull GoType targetType) {
    return GoInvalidExpressionConversionInspection.isValidConstExpressionConversion(expression, constExprType, targetType, false) != ThreeState.NO;
  }

  /**
   * Accepts untyped integer constants and C types; null is passed straight through to both checks.
   */
  private static boolean isUntypedIntegerOrCType(@Nullable GoType type, @Nullable PsiElement context) {
    return GoTypeUtil.isUntypedIntegerType(type) || GoTypeUtil.isCType(type, context);
  }

  /**
   * Excludes untyped numeric constants, so only concrete numeric types qualify as the conversion
   * target.
   */
  private static boolean isTypedNumericType(@NotNull GoType type, @Nullable PsiElement context) {
    return GoTypeUtil.isNumericType(type, context) && !GoTypeUtil.isUntypedNumericType(type);
  }
}
