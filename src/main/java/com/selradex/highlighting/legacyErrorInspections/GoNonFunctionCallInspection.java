/*
 * Reports a call whose callee has a known type that cannot be called, naming the expression and
 * its type in the message.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiUtil;

import org.jetbrains.annotations.NotNull;

public class GoNonFunctionCallInspection extends GoVisitor {
  @NotNull
  private final GoProblemsHolder myHolder;

  public GoNonFunctionCallInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitCallExpr(@NotNull GoCallExpr o) {
    GoExpression expression = o.getExpression();
    GoType type = expression.getGoType(null);
    GoType underlyingType = type != null ? type.getUnderlyingType(expression) : null;
    // Unknown types, the void light type, C types, function types and conversion expressions are
    // accepted as callees, so none of them is reported.
    if (underlyingType == null ||
        underlyingType instanceof GoLightType.LightVoidType ||
        underlyingType instanceof GoCType ||
        underlyingType instanceof GoFunctionType ||
        GoPsiUtil.isConversionExpression(o)) {
      return;
    }
    // type is non-null here, because a non-null underlyingType can only come from a non-null type.
    myHolder.registerProblem(expression, GoInspectionProblemUtil.message("go.inspection.problem.cannot.call.non.function",
                                                                         expression.getText(), type.getPresentationText()));
  }
}
