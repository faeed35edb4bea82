/*
 * Supplies the shared logic of the intentions that negate a Go boolean binary expression while
 * keeping its value. The operator is swapped for its inverse and the operands are adjusted, e.g.
 * `a && b` becomes `!(!a||!b)`, or `!a||!b` when it was already under a `!`. Subclasses use
 * isRecursive and isForTopmostExpression to choose whether nested logical operands are rewritten
 * too, and whether the nearest or the outermost boolean expression is the target. isAvailable and
 * invoke both find the target through getParentBooleanBinaryExpr, so the intention is offered only
 * where invoke can act.
 */
package com.selradex.intentions.negate;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoNegateBooleanExpressionIntentionBase extends GoBaseIntentionAction {
  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    // Uses the same bundle keys as intentionName, but without the operators.
    String text = isForTopmostExpression() 
                  ? GoBundle.message("go.intention.negate.boolean.topmost.expression.name")
                  : GoBundle.message("go.intention.negate.boolean.expression.name");
    return isRecursive() ? text + " " + GoBundle.message("go.intention.negate.boolean.expression.name.recursively.suffix")
                         : text;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoBinaryExpr binaryExpression = getParentBooleanBinaryExpr(element);
    if (binaryExpression == null) return false;

    PsiElement operatorElement = binaryExpression.getOperator();
    String operator = operatorElement != null ? operatorElement.getText() : "";

    String negatedOperator = GoBooleanExpressionUtil.negateOperator(GoExpressionUtil.getOperatorType(binaryExpression));
    // The intention is offered only when the operator has text and an inverse; its shown text
    // names both, e.g. `&&` and `||`.
    if (StringUtil.isNotEmpty(operator) && StringUtil.isNotEmpty(negatedOperator)) {
      setText(intentionName(operator, negatedOperator));
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoBinaryExpr originalPsi = getParentBooleanBinaryExpr(element);
    if (originalPsi == null) {
      return;
    }

    // negate yields text equal to !E, and trivialNegate negates that again, so the replacement
    // keeps the original value; e.g. `x<y` gives `x>=y`, then `!(x>=y)`.
    GoExpression negatedPsi = GoBooleanExpressionUtil.negate(originalPsi, isRecursive());
    negatedPsi = GoBooleanExpressionUtil.trivialNegate(negatedPsi);
    // When the target already sits under a `!`, that `!` and the new leading `!` cancel, so the
    // outer node is replaced instead.
    Pair<GoExpression, GoExpression> pair = adjustResultByCollapsingNotNot(originalPsi, negatedPsi);
    PsiElement original = GoPsiUtil.skipParens(pair.first);
    GoExpression result = pair.second;
    // Parentheses left around the result are dropped; if unwrapping yields null, the result is
    // kept as is.
    result = ObjectUtils.notNull(GoPsiImplUtil.unwrapParentheses(result), result);
    // The parent is read before replace, so parentheses are added when an || result lands inside
    // &&.
    result = GoBooleanExpressionUtil.wrapLogicalExpressionInParens(result, original.getParent());
    // The inserted node returned by replace is reformatted because the generated text has no
    // spaces.
    GoFormatterUtil.reformat(original.replace(result));
  }

  /**
   * True makes negation descend through nested && and || operands.
   */
  protected abstract boolean isRecursive();

  /**
   * True targets the outermost boolean binary expression around the element instead of the nearest
   * one.
   */
  protected abstract boolean isForTopmostExpression();
  
  @Nullable
  private GoBinaryExpr getParentBooleanBinaryExpr(@NotNull PsiElement element) {
    // Finds the nearest ancestor accepted by isBooleanBinaryExpr, with GoStatement and
    // GoFunctionLit passed as the classes that bound the search.
    PsiElement parentPsi = GoPsiTreeUtil.findFirstParent(element, true, GoBooleanExpressionUtil::isBooleanBinaryExpr, 
                                                                        GoStatement.class, GoFunctionLit.class);
    GoBinaryExpr firstBinaryPsi = ObjectUtils.tryCast(parentPsi, GoBinaryExpr.class);
    if (firstBinaryPsi == null) return null;
    
    GoBinaryExpr binaryExpression;
    if (!isForTopmostExpression()) {
      binaryExpression = firstBinaryPsi;
    }
    else {
      parentPsi = GoPsiTreeUtil.findTopmostParent(element, true, GoBooleanExpressionUtil::isBooleanBinaryExpr, GoStatement.class, GoFunctionLit.class);
      GoBinaryExpr topmostBinaryPsi = ObjectUtils.tryCast(parentPsi, GoBinaryExpr.class);
      // Topmost mode needs a distinct outer expression. When the nearest one is already the
      // outermost, the non-topmost variant covers it, so null is returned.
      if (topmostBinaryPsi == null || topmostBinaryPsi == firstBinaryPsi) return null;
      
      binaryExpression = topmostBinaryPsi;
    }

    // Non-recursive variants accept any boolean binary expression.
    if (!isRecursive()) return binaryExpression;
    
    // recursive negation only makes sense when a logical operand is itself logical
    boolean recursive = GoBooleanExpressionUtil.isLogicalBinaryExpr(binaryExpression) ? 
      GoBooleanExpressionUtil.isLogicalBinaryExpr(GoPsiImplUtil.unwrapParentheses(binaryExpression.getLeft())) || 
      GoBooleanExpressionUtil.isLogicalBinaryExpr(GoPsiImplUtil.unwrapParentheses(binaryExpression.getRight())) 
      : false;

    return recursive ? binaryExpression : null;
  }

  @NotNull
  private static Pair<GoExpression, GoExpression> adjustResultByCollapsingNotNot(@NotNull GoExpression original, 
                                                                                        @NotNull GoExpression result) {
    // Example: when the parent reached through skipParens is the `!` of `!(a&&b)` and the result
    // is `!(!a||!b)`, the pair names that `!` expression as the node to replace and `(!a||!b)` as
    // its replacement.
    if (result instanceof GoUnaryExpr && ((GoUnaryExpr)result).getNot() != null) {
      PsiElement skipped = GoPsiUtil.skipParens(original);
      PsiElement originalParent = skipped.getParent();
      if (originalParent instanceof GoUnaryExpr && ((GoUnaryExpr)originalParent).getNot() != null) {
        return Pair.pair((GoUnaryExpr)originalParent, ((GoUnaryExpr)result).getExpression());
      }
    }

    return Pair.pair(original, result);
  }

  @Nls
  @NotNull
  private String intentionName(@NotNull String op, @NotNull String negatedOp) {
    String text = isForTopmostExpression()
                  ? GoBundle.message("go.intention.negate.boolean.topmost.expression.text", op, negatedOp)
                  : GoBundle.message("go.intention.negate.boolean.expression.text", op, negatedOp);
    
    return isRecursive() ? text + " " + GoBundle.message("go.intention.negate.boolean.expression.name.recursively.suffix") 
                         : text;
  }
}
