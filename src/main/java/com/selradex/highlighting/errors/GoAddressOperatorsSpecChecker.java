/*
 * Reports errors on Go unary '&' and '*' expressions. An '&' is flagged when its operand, once
 * parentheses are stripped, cannot have its address taken. A '*' is flagged when the operand's
 * underlying type is not a pointer and the expression is not really a pointer type such as '*T'.
 * Errors go through the holder passed to the base class.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;

import org.jetbrains.annotations.NotNull;

public class GoAddressOperatorsSpecChecker extends GoSpecCheckerBase {
  public GoAddressOperatorsSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitUnaryExpr(@NotNull GoUnaryExpr unaryExpr) {
    if (unaryExpr.getBitAnd() != null) {
      GoExpression operand = GoPsiImplUtil.unwrapParentheses(unaryExpr.getExpression());
      // A missing operand gives no error, and neither does an addressable one.
      if (operand == null || GoExpressionUtil.canTakeAddressOf(operand)) return;
      String operandText = operand.getText();
      // When the operand has no text, a generic message is used so the message never quotes an
      // empty string.
      if (!operandText.isEmpty()) {
        myHolder.newErrorAnnotation(unaryExpr, GoInspectionMessageWithI18n.message("go.inspection.problem.cannot.take.address", code(operandText))).create();
      }
      else {
        myHolder.newErrorAnnotation(unaryExpr, GoInspectionMessageWithI18n.message("go.inspection.problem.cannot.take.address.of.non.addressable.operand")).create();
      }
    }
    else if (unaryExpr.getMul() != null) {
      GoExpression expr = unaryExpr.getExpression();
      GoType type = expr != null ? expr.getGoType(null) : null;
      GoType underlyingType = type != null ? type.getUnderlyingType(expr) : null;
      // If the type or its underlying type cannot be found, nothing is reported. Underlying types
      // of the GoCType class are also skipped.
      if (underlyingType == null || underlyingType instanceof GoCType) return;
      if (!(underlyingType instanceof GoPointerType)) {
        GoExpression unwrapped = GoPsiImplUtil.unwrapMulOrPar(expr);
        // '*T' where T names a type (possibly instantiated) is a pointer type, not an indirection
        if (unwrapped instanceof GoReferenceExpression &&
            ((GoReferenceExpression)unwrapped).resolve() instanceof GoTypeSpec ||
            unwrapped instanceof GoIndexOrSliceExpr &&
            GoPsiUtil.resolveInstantiatedDeclaration((GoIndexOrSliceExpr)unwrapped) instanceof GoTypeSpec) {
          return;
        }
        // 'type' is non-null here because a non-null underlying type was only computed from a
        // non-null type.
        myHolder.newErrorAnnotation(unaryExpr, GoInspectionMessageWithI18n.message("go.inspection.problem.invalid.indirect", code(expr), code(type.getPresentationText()))).create();
      }
    }
  }
}
