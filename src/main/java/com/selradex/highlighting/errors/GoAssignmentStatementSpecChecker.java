/*
 * Checks a Go assignment statement in three steps: whether the left-hand side is valid, whether a
 * compound operator has only one target, and whether the two sides have matching counts. A step
 * that fails ends the visit, so the later steps add no more errors to the same statement.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoAssignOp;
import com.selradex.psi.GoAssignmentStatement;

import org.jetbrains.annotations.NotNull;

public class GoAssignmentStatementSpecChecker extends GoSpecCheckerBase {
  public GoAssignmentStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitAssignmentStatement(@NotNull GoAssignmentStatement assignmentStatement) {
    // The count check only runs once both earlier checks pass.
    if (!GoSpecCheckerUtil.checkLeftHandSideOfAssignment(assignmentStatement.getLeftHandExprList().getExpressionList(), myHolder)) return;
    if (!checkAssignOperation(assignmentStatement)) return;

    GoSpecCheckerUtil.checkAssignmentCountMismatch(assignmentStatement,
                                                   assignmentStatement.getLeftHandExprList().getExpressionList(),
                                                   assignmentStatement.getExpressionList(),
                                                   myHolder);
  }

  // Compound assignment operators (e.g. '+=') allow only a single left-hand operand
  private boolean checkAssignOperation(@NotNull GoAssignmentStatement assignmentStatement) {
    GoAssignOp assignOp = assignmentStatement.getAssignOp();
    // A missing plain '=' token means the operator is compound. For example, 'a, b += 1, 2' has
    // two left operands, so the operator is flagged and false is returned. 'a += 1' and 'a, b = 1,
    // 2' both pass.
    if (assignOp.getAssign() == null && assignmentStatement.getLeftHandExprList().getExpressionList().size() > 1) {
      myHolder.newErrorAnnotation(assignOp,
                                  GoInspectionMessageWithI18n.message("go.error.annotator.unexpected.assign.operator", assignOp.getText()))
        .create();
      return false;
    }
    return true;
  }
}
