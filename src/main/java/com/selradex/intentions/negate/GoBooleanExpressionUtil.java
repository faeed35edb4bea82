/*
 * Rewrites Go boolean expressions into their logical negation as source text, then parses that
 * text back into new expression nodes through the element factory. negatedExpressionText applies
 * De Morgan's laws to && and ||, negating each operand either fully (recursive) or by one step.
 * oneStepNegatedExpressionText flips a comparison operator, and triviallyNegatedExpressionText
 * adds or removes a single `!` or folds a boolean constant. fixParensOfArgument and
 * wrapLogicalExpressionInParens keep precedence right, since && binds tighter than ||. Text is
 * joined with no spaces between operands and operators.
 */
package com.selradex.intentions.negate;

import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.GoTypes.*;
import static com.selradex.psi.impl.GoElementFactory.createExpression;
import static com.intellij.util.ObjectUtils.tryCast;

public final class GoBooleanExpressionUtil {
  /**
   * The eight comparison and logical operators accepted as boolean binary expressions; each one
   * has an inverse in negateOperator.
   */
  private static final TokenSet BINARY_BOOLEAN_OPERATORS =
    TokenSet.create(COND_AND, COND_OR, EQ, NOT_EQ, LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL);

  @Contract("null -> false")
  public static boolean isBooleanBinaryExpr(@Nullable PsiElement element) {
    // tryCast turns any element that is not a GoBinaryExpr into null before the operator lookup.
    return BINARY_BOOLEAN_OPERATORS.contains(GoExpressionUtil.getOperatorType(tryCast(element, GoBinaryExpr.class)));
  }
  
  @Contract("null -> false")
  public static boolean isLogicalBinaryExpr(@Nullable PsiElement element) {
    IElementType operatorType = GoExpressionUtil.getOperatorType(tryCast(element, GoBinaryExpr.class));
    return COND_AND.equals(operatorType) || COND_OR.equals(operatorType);
  }
  
  @Contract("null -> false")
  public static boolean isLogicalAndExpression(@Nullable PsiElement element) {
    return COND_AND.equals(GoExpressionUtil.getOperatorType(tryCast(element, GoBinaryExpr.class)));
  }
  
  @Contract("null -> false")
  public static boolean isLogicalOrExpression(@Nullable PsiElement element) {
    return COND_OR.equals(GoExpressionUtil.getOperatorType(tryCast(element, GoBinaryExpr.class)));
  }

  /**
   * Maps each operator to the one giving the opposite result, e.g. `a < b` is false exactly when
   * `a >= b` holds. For && and || the swap is only half of De Morgan's law, so the operands must
   * be negated as well, as negatedExpressionText does. Any other operator, including a null token,
   * yields null.
   */
  @Contract(pure = true)
  @Nullable
  public static String negateOperator(@Nullable IElementType opSign) {
    if (COND_AND.equals(opSign)) {
      return "||";
    }
    else if (COND_OR.equals(opSign)) {
      return "&&";
    }
    else if (EQ.equals(opSign)) {
      return "!=";
    }
    else if (NOT_EQ.equals(opSign)) {
      return "==";
    }
    else if (LESS.equals(opSign)) {
      return ">=";
    }
    else if (LESS_OR_EQUAL.equals(opSign)) {
      return ">";
    }
    else if (GREATER.equals(opSign)) {
      return "<=";
    }
    else if (GREATER_OR_EQUAL.equals(opSign)) {
      return "<";
    }
    else {
      return null;
    }
  }

  /**
   * Builds a fresh expression from the negated text and leaves the argument itself unchanged. With
   * recursively set, nested logical operands are also split by De Morgan instead of being negated
   * one step.
   */
  @NotNull
  public static GoExpression negate(@NotNull GoExpression expression, boolean recursively) {
    return createExpression(expression.getProject(), negatedExpressionText(expression, recursively));
  }

  /**
   * Negates by adding or removing a single `!`, or by folding a constant, without touching the
   * operators inside, e.g. `!x` gives `x` and `a||b` gives `!(a||b)`.
   */
  @NotNull
  public static GoExpression trivialNegate(@NotNull GoExpression expression) {
    return createExpression(expression.getProject(), triviallyNegatedExpressionText(expression));
  }
  
  /**
   * An || result placed under an && parent needs parentheses because && binds tighter: without
   * them `c && _` filled with `a||b` would read as `(c&&a)||b`. Every other combination is
   * returned as is.
   */
  @NotNull
  public static GoExpression wrapLogicalExpressionInParens(@NotNull GoExpression expression, @Nullable PsiElement originalParent) {
    if (isLogicalOrExpression(expression) && isLogicalAndExpression(originalParent)) {
      return createExpression(expression.getProject(), "(" + expression.getText() + ")");
    }
    return expression;
  }

  @NotNull
  private static String negatedExpressionText(@Nullable GoExpression expr, boolean recursively) {
    // De Morgan: !(a && b) is !a || !b. For example, non-recursively `a || b == c` gets operator
    // &&, `a` becomes `!a`, and `b == c` goes through oneStepNegatedExpressionText, giving
    // `!a&&b!=c` when that operand is a GoConditionalExpr.
    if (expr instanceof GoBinaryExpr && isLogicalBinaryExpr(expr)) {
      GoBinaryExpr binaryExpression = (GoBinaryExpr)expr;

      String negatedOp = negateOperator(GoExpressionUtil.getOperatorType(binaryExpression));
      if (negatedOp == null) {
        return oneStepNegatedExpressionText(expr);
      }
      
      GoExpression left = binaryExpression.getLeft();
      // In non-recursive mode a nested logical operand is negated as a whole rather than split.
      String leftText = recursively ? negatedExpressionText(left, true)
                                    : oneStepNegatedExpressionText(left);
      // The swapped operator can change whether an operand needs parentheses, so each operand is
      // adjusted against it.
      leftText = fixParensOfArgument(negatedOp, leftText, binaryExpression.getProject());
      
      GoExpression right = binaryExpression.getRight();
      String rightText = recursively ? negatedExpressionText(right, true)
                                     : oneStepNegatedExpressionText(right);
      rightText = fixParensOfArgument(negatedOp, rightText, binaryExpression.getProject());
      
      return leftText + negatedOp + rightText;
    }
    else if (recursively && expr instanceof GoParenthesesExpr) {
      GoExpression subexpression = expr.unwrapParentheses();
      return subexpression != null
             ? negatedExpressionText(subexpression, true)
             : '!' + expr.getText();
    }
    
    return oneStepNegatedExpressionText(expr);
  }

  @NotNull
  private static String fixParensOfArgument(@NotNull String negatedOp, @NotNull String argText, @NotNull Project project) {
    // The operand text is reparsed because it may be newly generated and has no node of its own
    // yet.
    GoExpression expressionPsi = GoElementFactory.createExpression(project, argText);
    if (expressionPsi instanceof GoParenthesesExpr) {
      GoExpression unwrapped = expressionPsi.unwrapParentheses();
      // Under || any operand can go bare, since || has the lowest precedence. Under && only a
      // parenthesized || must keep its parentheses.
      if ("||".equals(negatedOp) || ("&&".equals(negatedOp) && !isLogicalOrExpression(unwrapped))) {
        return unwrapped != null ? unwrapped.getText() : argText;
      }
    }
    // Example: recursively negating `a || (b && c)` makes the right operand `!b||!c`, which is
    // wrapped here, giving `!a&&(!b||!c)`.
    if ("&&".equals(negatedOp) && (isLogicalOrExpression(expressionPsi))) {
      return '(' + argText + ')';
    }
    return argText;
  }

  @NotNull
  private static String oneStepNegatedExpressionText(@Nullable GoExpression expr) {
    if (expr instanceof GoConditionalExpr) {
      GoConditionalExpr conditionalExpression = (GoConditionalExpr)expr;

      String negatedOp = negateOperator(GoExpressionUtil.getOperatorType(conditionalExpression));
      if (negatedOp == null) {
        return triviallyNegatedExpressionText(expr);
      }

      // Only the operator is flipped and both operand texts are kept, e.g. `x<y` becomes `x>=y`. A
      // missing right operand gives empty text.
      String opd1Text = conditionalExpression.getLeft().getText();
      GoExpression rightExpression = conditionalExpression.getRight();
      String opd2Text = rightExpression != null
                        ? rightExpression.getText()
                        : "";
      return opd1Text + negatedOp + opd2Text;
    }
    
    return triviallyNegatedExpressionText(expr);
  }

  @NotNull
  private static String triviallyNegatedExpressionText(@Nullable GoExpression condition) {
    // An absent expression yields empty text.
    if (condition == null) {
      return "";
    }

    if (condition instanceof GoReferenceExpression) {
      // A reference with a known boolean constant value is folded, e.g. `true` becomes `false`;
      // any other name just gets a `!`.
      Boolean constValue = GoExpressionUtil.getBoolConst(condition);
      return constValue != null
             ? String.valueOf(!constValue)
             : '!' + condition.getText();
    }
    else if (condition instanceof GoCallExpr) {
      return '!' + condition.getText();
    }
    else if (condition instanceof GoParenthesesExpr) {
      // Parentheses are dropped and the inner expression is negated, so `(!x)` becomes `x`.
      GoExpression unwrapedInner = condition.unwrapParentheses();
      return unwrapedInner != null
             ? triviallyNegatedExpressionText(unwrapedInner)
             : '!' + condition.getText();
    }
    else if (condition instanceof GoUnaryExpr && ((GoUnaryExpr)condition).getNot() != null) {
      GoExpression innerExpression = ((GoUnaryExpr)condition).getExpression();
      GoExpression normalizedInner = GoPsiImplUtil.unwrapParentheses(innerExpression);
      if (normalizedInner != null) {
        return normalizedInner.getText();
      }
      if (innerExpression != null) {
        return innerExpression.getText();
      }
    }
    
    // Everything else is wrapped whole, e.g. `a||b` gives `!(a||b)`, so the `!` covers the entire
    // expression.
    return "!(" + condition.getText() + ')';
  }
}
