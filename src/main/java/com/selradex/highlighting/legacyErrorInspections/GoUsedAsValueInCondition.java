package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.REF;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports an assignment or short variable declaration written where an if statement expects its
 * condition, e.g. {@code if x = 1 {}} ("cannot use x = 1 as value").
 */
public class GoUsedAsValueInCondition extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoUsedAsValueInCondition(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitIfStatement(@NotNull GoIfStatement o) {
    super.visitIfStatement(o);
    // Without a semicolon the statement stands in the place of the condition.
    if (o.getSemicolon() != null || o.getSemicolonSynthetic() != null || o.getExpression() != null) return;
    check(o.getStatement());
  }

  private void check(@Nullable GoStatement statement) {
    if (statement instanceof GoAssignmentStatement ||
        statement instanceof GoSimpleStatement && ((GoSimpleStatement)statement).getShortVarDeclaration() != null) {
      myHolder.registerProblem(statement, message("go.inspection.problem.used.as.value", REF));
    }
  }
}
