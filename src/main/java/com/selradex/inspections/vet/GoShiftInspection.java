/*
 * Reports shifts whose constant shift count is at least the bit width of a non-constant left
 * operand. It covers binary `<<` and `>>` expressions and `<<=` and `>>=` assignments. Both paths
 * feed `checkShift`, which evaluates the right operand to an integer constant and compares it with
 * eight times the byte size of the left operand's type. Those sizes are computed once per visitor
 * from the module's target system.
 */
package com.selradex.inspections.vet;

import com.selradex.GoTypes;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignOp;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionEvaluator;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoSizes;
import com.selradex.util.GoTargetSystem;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoShiftInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // Sizes depend on the target, for example `int` is eight bytes on 64-bit targets, so the
    // module's target is resolved once and shared by every check in the file.
    GoSizes sizes = GoSizes.forTarget(GoTargetSystem.forModule(GoUtil.module(holder.getFile())));
    return new GoVisitor() {
      @Override
      public void visitBinaryExpr(@NotNull GoBinaryExpr o) {
        super.visitBinaryExpr(o);

        IElementType type = GoExpressionUtil.getOperatorType(o);
        if (type == GoTypes.SHIFT_LEFT || type == GoTypes.SHIFT_RIGHT) {
          checkShift(o, o.getLeft(), o.getRight());
        }
      }

      @Override
      public void visitAssignmentStatement(@NotNull GoAssignmentStatement o) {
        super.visitAssignmentStatement(o);

        GoAssignOp assignOp = o.getAssignOp();
        if (assignOp.getShiftLeftAssign() != null || assignOp.getShiftRightAssign() != null) {
          List<GoExpression> expressions = o.getLeftHandExprList().getExpressionList();
          List<GoExpression> right = o.getExpressionList();
          // Only single-operand assignments are checked; forms with several expressions on either
          // side are skipped.
          if (expressions.size() == 1 && right.size() == 1) {
            checkShift(o, expressions.get(0), right.get(0));
          }
        }
      }

      private void checkShift(@NotNull PsiElement o, @NotNull GoExpression left, @Nullable GoExpression right) {
        if (right == null) return;
        // Constant left operands are skipped, so only non-constant values are checked against
        // their type's width.
        if (GoExpressionUtil.isConstant(left)) return;
        GoType leftType = left.getGoType(null);
        if (leftType == null) return;
        Value<?> value = GoExpressionEvaluator.evaluateExpression(right);
        Long shift = value != null ? value.getInteger() : null;
        // Shift counts that do not evaluate to an integer constant cannot be judged and are
        // ignored.
        if (shift == null) return;
        // For an `int32` operand the size is 4 bytes, so 32 bits: `x << 32` is reported and `x <<
        // 31` is not. A size of zero suppresses the report.
        long size = 8L * sizes.sizeOf(leftType, null);
        if (shift >= size && size > 0L) {
          holder.registerProblem(o, message("go.inspection.problem.expression.is.too.small.for.shift", code(left), size, shift));
        }
      }
    };
  }
}
