package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;

import org.jetbrains.annotations.NotNull;

import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports nil given as the value of a variable that has no declared type ({@code x := nil},
 * {@code var x = nil}): untyped nil gives the variable no type.
 */
public class GoAssignmentNilWithoutExplicitTypeInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoAssignmentNilWithoutExplicitTypeInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitVarSpec(@NotNull GoVarSpec o) {
    super.visitVarSpec(o);
    if (o.getType() != null) return;
    for (GoExpression expression : o.getRightExpressionsList()) {
      if (GoExpressionUtil.isNil(expression)) {
        myHolder.registerProblem(expression, message("go.inspection.problem.use.of.untyped.nil"));
      }
    }
  }
}
