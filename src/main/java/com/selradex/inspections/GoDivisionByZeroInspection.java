/*
 * Flags Go division and remainder operations whose right-hand operand has a known value of zero. A
 * visitor handles two shapes: binary expressions using the quotient or remainder operator, and
 * compound assignments using their assign forms. Each path resolves the divisor's underlying type
 * and then calls a shared zero check. That check reports the problem on the enclosing expression
 * or statement.
 */
package com.selradex.inspections;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.util.Value;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoDivisionByZeroInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitBinaryExpr(@NotNull GoBinaryExpr binaryExpr) {
        super.visitBinaryExpr(binaryExpr);
        PsiElement operator = binaryExpr.getOperator();
        IElementType operatorType = operator != null ? operator.getNode().getElementType() : null;
        // A missing operator gives a null type, which matches neither operator, so the method
        // returns early.
        if (operatorType != GoTypes.QUOTIENT && operatorType != GoTypes.REMAINDER) return;
        GoExpression rightExpr = binaryExpr.getRight();
        GoType rightExprType = getGoType(rightExpr);

        // Division accepts any numeric divisor, but remainder needs an integer divisor, so a float
        // divisor in a remainder is never checked.
        boolean isDivisionByNumeric =
          operatorType == GoTypes.QUOTIENT && GoTypeUtil.isNumericType(rightExprType, rightExpr) ||
          operatorType == GoTypes.REMAINDER && GoTypeUtil.isIntegerType(rightExprType, rightExpr);

        if (isDivisionByNumeric) { checkDivisorIsZero(rightExpr, binaryExpr); }
      }

      @Override
      public void visitAssignmentStatement(@NotNull GoAssignmentStatement assignmentStatement) {
        super.visitAssignmentStatement(assignmentStatement);
        PsiElement operator = assignmentStatement.getAssignOp().getOperator();
        IElementType operatorType = operator != null ? operator.getNode().getElementType() : null;
        if (operatorType != GoTypes.QUOTIENT_ASSIGN && operatorType != GoTypes.REMAINDER_ASSIGN) return;

        List<GoExpression> rightExprs = assignmentStatement.getExpressionList();
        // Only a lone right-hand expression is checked. An empty list yields a null divisor, which
        // checkDivisorIsZero never flags.
        if (rightExprs.size() > 1) return;

        GoExpression rightExpr = ContainerUtil.getFirstItem(rightExprs);
        GoType rightExprType = getGoType(rightExpr);

        boolean isDivisionByNumeric =
          operatorType == GoTypes.QUOTIENT_ASSIGN && GoTypeUtil.isNumericType(rightExprType, rightExpr) ||
          operatorType == GoTypes.REMAINDER_ASSIGN && GoTypeUtil.isIntegerType(rightExprType, rightExpr);

        if (isDivisionByNumeric) { checkDivisorIsZero(rightExpr, assignmentStatement); }
      }

      // The divisor's value is read as a Double, so an integer 0 and a float 0.0 both compare
      // equal to zero. When no value is available, nothing is reported.
      private void checkDivisorIsZero(GoExpression rightExpr, @NotNull PsiElement divisionExpr) {
        Value value = rightExpr != null ? rightExpr.getValue() : null;
        Double rightExprValue = value != null ? value.getDouble() : null;
        if (rightExprValue != null && rightExprValue == 0) {
          // The problem covers the whole division or assignment, not just the divisor.
          holder.registerProblem(divisionExpr, message("go.inspection.problem.division.by.zero"));
        }
      }
    };
  }

  @Nullable
  private static GoType getGoType(@Nullable GoExpression rightExpr) {
    // Passes a null context, and returns null for a null expression.
    return rightExpr != null ? rightExpr.getGoUnderlyingType(null) : null;
  }
}
