/*
 * Swaps the two operands of the Go binary expression at the caret and mirrors comparison
 * operators, so `a < b` becomes `b > a`. The new expression is built as text, parsed with
 * `GoElementFactory`, swapped in for the old one and reformatted. `isAvailable` also sets the menu
 * text, which warns when the flip changes the operator or the meaning. `invoke` treats a left
 * operand using the same operator as a chain and moves only the last operand.
 */
package com.selradex.intentions.expressions;

import com.selradex.GoTypes;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.stubs.GoTokenSets;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFlipBinaryOperatorIntention extends GoBaseIntentionAction {

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.flip.binary.operator.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoBinaryExpr binaryExpr = binaryExpression(element);
    PsiElement operator = binaryExpr != null ? binaryExpr.getOperator() : null;
    // An incomplete expression such as `a <` has no right operand, so nothing is offered.
    if (operator == null || binaryExpr.getRight() == null) return false;

    GoExpression left = binaryExpr.getLeft();
    // A conditional expression whose left operand is also conditional is not offered, and `invoke`
    // returns early on the same case.
    if (left instanceof GoConditionalExpr && binaryExpr instanceof GoConditionalExpr) return false;
    // The text depends on the operator, so it is set on each availability check.
    setText(intentionName(operator));
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoBinaryExpr binaryExpr = binaryExpression(element);
    PsiElement operator = binaryExpr != null ? binaryExpr.getOperator() : null;
    if (operator == null) return;
    PsiElement right = binaryExpr.getRight();
    if (right == null) return;
    PsiElement left = binaryExpr.getLeft();

    // A non-binary left operand gets a plain swap. For example, `x * 2` becomes `2 * x`.
    if (!(left instanceof GoBinaryExpr)) {
      simpleFlip(project, binaryExpr, operator, left, right);
      return;
    }

    GoBinaryExpr leftBinaryExpr = (GoBinaryExpr)left;
    if (leftBinaryExpr instanceof GoConditionalExpr && binaryExpr instanceof GoConditionalExpr) return;

    IElementType leftOperator = GoExpressionUtil.getOperatorType(leftBinaryExpr);
    // A left operand with a different operator is kept whole. For example, `a*b + c` becomes `c +
    // a*b`.
    if (leftOperator != operator.getNode().getElementType()) {
      simpleFlip(project, binaryExpr, operator, left, right);
      return;
    }

    GoExpression leftExpressionRightOperand = leftBinaryExpr.getRight();
    if (leftExpressionRightOperand == null) {
      simpleFlip(project, binaryExpr, operator, left, right);
      return;
    }

    // chained operator: (a op b) op c becomes a op c op b
    GoExpression leftExpressionLeftOperand = leftBinaryExpr.getLeft();
    String operatorText = operator.getText();
    // For example, `x + y + z` becomes `x + z + y`, which keeps `x` first and swaps only the last
    // two operands. The operator is copied as-is, without mirroring.
    String flipped = leftExpressionLeftOperand.getText() + operatorText + right.getText() + operatorText + leftExpressionRightOperand.getText();
    // The joined text has no spaces, so the replacement is reformatted after it is parsed.
    GoFormatterUtil.reformat(binaryExpr.replace(GoElementFactory.createExpression(project, flipped)));
  }

  private static void simpleFlip(@NotNull Project project,
                                 @NotNull GoBinaryExpr binaryExpr,
                                 @NotNull PsiElement operator,
                                 @NotNull PsiElement left,
                                 @NotNull PsiElement right) {
    // Operands are reused as source text, so parenthesised or nested operands keep their own
    // grouping.
    String text = right.getText() + flippedOperatorText(operator) + left.getText();
    GoFormatterUtil.reformat(binaryExpr.replace(GoElementFactory.createExpression(project, text)));
  }

  @Nullable
  private static GoBinaryExpr binaryExpression(@NotNull PsiElement element) {
    // Returns null when the nearest stop is a statement or function literal rather than a binary
    // expression.
    return ObjectUtils.tryCast(PsiTreeUtil.getParentOfType(element, GoBinaryExpr.class, GoStatement.class, GoFunctionLit.class), GoBinaryExpr.class);
  }

  @NotNull
  private static String flippedOperatorText(@NotNull PsiElement operator) {
    // Only the four ordering comparisons are mirrored. Every other operator, such as `==` or `+`,
    // keeps its own text.
    IElementType operatorType = operator.getNode().getElementType();

    if (GoTypes.LESS.equals(operatorType)) {
      return ">";
    }

    if (GoTypes.LESS_OR_EQUAL.equals(operatorType)) {
      return ">=";
    }

    if (GoTypes.GREATER.equals(operatorType)) {
      return "<";
    }

    if (GoTypes.GREATER_OR_EQUAL.equals(operatorType)) {
      return "<=";
    }

    return operator.getText();
  }

  @NotNull
  @Nls
  private static String intentionName(@NotNull PsiElement operator) {
    // Operators in this set take a name that says the flip changes semantics, whatever
    // `flippedOperatorText` would return.
    if (GoTokenSets.ASYMMETRIC_ARITHMETIC_OPERATORS.contains(operator.getNode().getElementType())) {
      return GoBundle.message("go.intention.flip.binary.operator.changes.semantics.text", operator.getText());
    }

    String flippedOperatorText = flippedOperatorText(operator);
    String operatorText = operator.getText();
    // A distinct name is used when the operator text changes, such as `<=` becoming `>=`.
    // Otherwise the name carries the operator alone.
    return !flippedOperatorText.equals(operatorText) 
           ? GoBundle.message("go.intention.flip.binary.operator.changes.operator.text", operatorText, flippedOperatorText)
           : GoBundle.message("go.intention.flip.binary.operator.text", operatorText);
  }
}
