/*
 * Inspects Go PSI conditions and assignments to find which local variables or parameters a
 * condition tests against nil or an empty length. The public find* methods each check the operator
 * of one comparison and then share one path: find the literal side (nil or an integer constant),
 * then resolve the other side, directly or inside len(...), through findVarDefinition.
 * parseAsSingleCondition flattens an && / || tree into atomic comparisons and sorts each one into
 * a ParsedCondition bucket with those finders. findUnpredictableVars and isInSameFunctionBlock
 * report variables whose value can change out of plain view: taken by address or captured by a
 * function literal.
 */
package com.selradex.dataflow;

import com.selradex.GoTypes;
import com.selradex.intentions.negate.GoBooleanExpressionUtil;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoDataFlowUtil {

  /**
   * Only a comparison with the == operator qualifies; the nil literal may be on either side, so
   * both `x == nil` and `nil == x` yield x.
   */
  @Nullable
  public static GoNamedElement findVarEqNil(@Nullable GoConditionalExpr condition) {
    if (condition == null || condition.getEq() == null) return null;
    return findVarComparedToNil(condition);
  }

  @Nullable
  public static GoNamedElement findVarNotEqNil(@Nullable GoConditionalExpr condition) {
    if (condition == null || condition.getNotEq() == null) return null;
    return findVarComparedToNil(condition);
  }

  @Nullable
  public static GoNamedElement findVarLenEqZero(@Nullable GoConditionalExpr condition) {
    if (condition == null || condition.getEq() == null) return null;
    return findVarWithLenComparedToZero(condition);
  }

  /**
   * Maps each operator to the side that must hold the len call. Examples: `len(a) > 0` and `0 <
   * len(a)` need a literal zero; `len(a) >= 1`, `1 <= len(a)` and `len(a) == 3` need a non-zero
   * constant. `len(a) >= 0` and `0 > len(a)` give null.
   */
  @Nullable
  public static GoNamedElement findVarLenNotEqZero(@Nullable GoConditionalExpr condition) {
    if (condition == null) return null;
    // should we consider len(a) > 2 as !=0 condition?
    if (condition.getNotEq() != null) {
      return findVarWithLenComparedToZero(condition);
    }
    else if (condition.getEq() != null) {
      GoNamedElement var = findVarWithLenComparedToNonZero(condition.getLeft(), condition.getRight());
      return var != null ? var : findVarWithLenComparedToNonZero(condition.getRight(), condition.getLeft());
    }
    else if (condition.getGreater() != null) { // case: len(a) > 0
      return findVarWithLenComparedToZero(condition.getLeft(), condition.getRight());
    }
    else if (condition.getGreaterOrEqual() != null) { // case: len(a) >= 1 (or any other non-zero)
      return findVarWithLenComparedToNonZero(condition.getLeft(), condition.getRight());
    }
    else if (condition.getLess() != null) { // case: 0 < len(a)
      return findVarWithLenComparedToZero(condition.getRight(), condition.getLeft());
    }
    else if (condition.getLessOrEqual() != null) { // case: 1 <= len(a)
      return findVarWithLenComparedToNonZero(condition.getRight(), condition.getLeft());
    }
    return null;
  }

  /**
   * Only an unqualified reference qualifies, so `x` can match but `p.x` never does; the result
   * must resolve to a variable or parameter definition, otherwise null.
   */
  @Contract("null -> null")
  public static GoNamedElement findVarDefinition(@Nullable GoExpression expression) {
    GoReferenceExpression ref = ObjectUtils.tryCast(expression, GoReferenceExpression.class);
    if (ref == null || ref.getQualifier() != null) return null;
    
    PsiElement resolve = ref.resolve();
    return resolve instanceof GoVarDefinition || resolve instanceof GoParamDefinition ? (GoNamedElement)resolve : null;
  }

  /**
   * The left side is tested for nil first, so in `nil == nil` neither side resolves to a variable
   * and the result is null.
   */
  @Nullable
  private static GoNamedElement findVarComparedToNil(@NotNull GoConditionalExpr conditionalExpr) {
    if (GoExpressionUtil.isNil(conditionalExpr.getLeft())) {
      return findVarDefinition(conditionalExpr.getRight());
    }
    if (GoExpressionUtil.isNil(conditionalExpr.getRight())) {
      return findVarDefinition(conditionalExpr.getLeft());
    }
    return null;
  }

  @Nullable
  private static GoNamedElement findVarWithLenComparedToZero(@NotNull GoConditionalExpr conditionalExpr) {
    GoNamedElement var = findVarWithLenComparedToZero(conditionalExpr.getLeft(), conditionalExpr.getRight());
    return var != null ? var : findVarWithLenComparedToZero(conditionalExpr.getRight(), conditionalExpr.getLeft());
  }

  /**
   * The zero side must have a constant integer value; `len(a) == n` with a non-constant n gives
   * null.
   */
  @Nullable
  private static GoNamedElement findVarWithLenComparedToZero(@Nullable GoExpression callExpression, 
                                                             @Nullable GoExpression zeroExpression) {
    Long integerValue = getIntegerValue(zeroExpression);
    return integerValue != null && integerValue == 0L ? findVarInBuiltinLenCall(callExpression) : null;
  }

  @Nullable
  private static GoNamedElement findVarWithLenComparedToNonZero(@Nullable GoExpression callExpression,
                                                                @Nullable GoExpression notZeroExpression) {
    Long integerValue = getIntegerValue(notZeroExpression);
    return integerValue != null && integerValue != 0L ? findVarInBuiltinLenCall(callExpression) : null;
  }

  /**
   * Null when the expression is null, has no constant value, or that value is not an integer.
   */
  @Nullable
  private static Long getIntegerValue(@Nullable GoExpression zeroExpression) {
    Value value = zeroExpression != null ? zeroExpression.getValue() : null;
    return value != null ? value.getInteger() : null;
  }

  /**
   * Only the first argument of the builtin len is examined, and it must itself be a plain variable
   * reference; `len(a[0])` gives null.
   */
  @Nullable
  private static GoNamedElement findVarInBuiltinLenCall(@Nullable GoExpression callExpression) {
    GoCallExpr callExpr = ObjectUtils.tryCast(callExpression, GoCallExpr.class);
    if (callExpr != null && GoPsiUtil.isBuiltinFunctionCall(callExpr, "len")) {
      return findVarDefinition(ContainerUtil.getFirstItem(callExpr.getArgumentList().getExpressionList()));
    }
    return null;
  }

  /**
   * Matches shapes like `v, err := f()`: at least two targets, exactly one right-hand expression,
   * and the last target typed as an error. Range clauses are skipped, and so is a blank `_` in the
   * last position.
   */
  @Nullable
  static <T extends GoTypeOwner> T findLastErrorInMultiValueAssignment(@NotNull List<T> leftElements, 
                                                                       @NotNull List<GoExpression> rightExpressions) {
    if (leftElements.size() < 2 || rightExpressions.size() != 1) return null;
    if (rightExpressions.get(0).getParent() instanceof GoRangeClause) return null;
    T last = ContainerUtil.getLastItem(leftElements);
    return last == null || last.textMatches("_") || !GoStdlibUtil.implementsError(last.getGoType(null), last) ? null : last;
  }

  enum ConditionType {
    ATOMIC, AND_CHAIN, OR_CHAIN, MIXED_CHAIN;

    /**
     * Any mix of && and || gives MIXED_CHAIN; no operators at all gives ATOMIC.
     */
    @NotNull
    private static ConditionType of(@NotNull ConditionStructure conditionStructure) {
      if (conditionStructure.hasOrOperators && conditionStructure.hasAndOperators) return MIXED_CHAIN;
      if (conditionStructure.hasAndOperators) return AND_CHAIN;
      if (conditionStructure.hasOrOperators) return OR_CHAIN;
      return ATOMIC;
    }
  }

  /**
   * Each atomic comparison lands in at most one of the four lists; comparisons matching none only
   * set hasSubConditionsWithUnknownMeaning.
   */
  static final class ParsedCondition {
    final ConditionType conditionType;

    final List<GoNamedElement> varsEqNil = new SmartList<>();
    final List<GoNamedElement> varsNotEqNil = new SmartList<>();
    final List<GoNamedElement> varsWithZeroLen = new SmartList<>();
    final List<GoNamedElement> varsWithNonZeroLen = new SmartList<>();

    boolean hasSubConditionsWithUnknownMeaning; 

    private ParsedCondition(@NotNull ConditionType conditionType) {
      this.conditionType = conditionType;
    }
  }

  /**
   * Several expressions are treated as alternatives joined by ||, so two atomic conditions in the
   * list give OR_CHAIN. Example: `a == nil && len(b) > 0` gives AND_CHAIN with a in varsEqNil and
   * b in varsWithNonZeroLen.
   */
  @NotNull
  static ParsedCondition parseAsSingleCondition(@NotNull List<GoExpression> conditions) {
    if (conditions.isEmpty()) {
      throw new IllegalArgumentException("Cannot parse empty condition");
    }

    ConditionStructure conditionStructure = new ConditionStructure();
    conditions.forEach(c -> extractAtomicConditions(c, conditionStructure));
    if (conditions.size() > 1) {
      conditionStructure.hasOrOperators = true;
    }

    ConditionType conditionType = ConditionType.of(conditionStructure);
    ParsedCondition result = new ParsedCondition(conditionType);

    // The checks run in a fixed order. `len(a) == 0` fails the nil test because neither side is
    // nil, then lands in varsWithZeroLen; `len(a) == 2` falls through to varsWithNonZeroLen.
    for (GoExpression expression : conditionStructure.atomicConditions) {
      GoConditionalExpr conditionalExpr = ObjectUtils.tryCast(expression, GoConditionalExpr.class);
      GoNamedElement var;
      if ((var = findVarEqNil(conditionalExpr)) != null) {
        result.varsEqNil.add(var);
      }
      else if ((var = findVarNotEqNil(conditionalExpr)) != null) {
        result.varsNotEqNil.add(var);
      }
      else if ((var = findVarLenEqZero(conditionalExpr)) != null) {
        result.varsWithZeroLen.add(var);
      }
      else if ((var = findVarLenNotEqZero(conditionalExpr)) != null) {
        result.varsWithNonZeroLen.add(var);
      }
      else {
        result.hasSubConditionsWithUnknownMeaning = true;
      }
    }
    return result;
  }

  /**
   * Walks a logical expression left operand, then operator, then right operand, unwrapping
   * parentheses at each level. Every logical operator other than && counts as an or. A negation
   * such as `!(a == nil)` is not a binary expression, so it is kept whole and later counts as
   * unknown.
   */
  private static void extractAtomicConditions(@Nullable GoExpression condition, @NotNull ConditionStructure result) {
    GoExpression unwrapped = condition != null ? condition.unwrapParentheses() : null;
    if (unwrapped instanceof GoBinaryExpr && GoBooleanExpressionUtil.isLogicalBinaryExpr(unwrapped)) {
      GoBinaryExpr binaryExpr = (GoBinaryExpr)unwrapped;
      extractAtomicConditions(binaryExpr.getLeft(), result);

      IElementType operatorType = GoExpressionUtil.getOperatorType(binaryExpr);
      if (operatorType == GoTypes.COND_AND) {
        result.hasAndOperators = true;
      }
      else {
        result.hasOrOperators = true;
      }
      extractAtomicConditions(binaryExpr.getRight(), result);
    }
    else if (unwrapped != null) {
      result.atomicConditions.add(unwrapped);
    }
  }

  private static class ConditionStructure {
    boolean hasAndOperators;
    boolean hasOrOperators;

    final List<GoExpression> atomicConditions = new SmartList<>();
  }

  /**
   * For `&x`, x is returned because its address escapes. For a function literal, every variable it
   * references but defines in another function is collected. Any other expression gives an empty
   * set.
   */
  @NotNull
  static Set<GoNamedElement> findUnpredictableVars(@NotNull GoExpression expression) {
    if (expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getBitAnd() != null) {
      GoExpression toInspect = ((GoUnaryExpr)expression).getExpression();
      GoExpression baseExpression = toInspect != null ? toInspect.unwrapParentheses() : null;
      GoNamedElement varDefinition = findVarDefinition(baseExpression);
      return ContainerUtil.createMaybeSingletonSet(varDefinition);
    }
    else if (expression instanceof GoFunctionLit) {
      Set<GoNamedElement> unpredictable = new HashSet<>();
      expression.accept(new GoRecursiveVisitor() {
        @Override
        public void visitReferenceExpression(@NotNull GoReferenceExpression ref) {
          super.visitReferenceExpression(ref);
          GoNamedElement varDefinition = findVarDefinition(ref);
          // Skips references that are not plain variables and variables already collected, so
          // repeated uses of one captured variable are checked once.
          if (varDefinition == null || unpredictable.contains(varDefinition)) return;
          if (!isInSameFunctionBlock(ref, varDefinition)) {
            unpredictable.add(varDefinition);
          }
        }
      });
      return unpredictable;
    }
    return Collections.emptySet();
  }

  /**
   * Compares the nearest enclosing function declaration or literal of both elements; two
   * package-level elements both have none and therefore count as the same block.
   */
  public static boolean isInSameFunctionBlock(@NotNull GoResolvable resolvable, @NotNull PsiElement resolve) {
    GoSignatureOwner resolvableParent = PsiTreeUtil.getParentOfType(resolvable, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    GoSignatureOwner resolveParent = PsiTreeUtil.getParentOfType(resolve, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
    return resolvableParent == resolveParent;
  }
}
