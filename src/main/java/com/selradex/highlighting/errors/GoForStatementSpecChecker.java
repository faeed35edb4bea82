/*
 * Checks Go `for` statements against language rules. For a three-part clause, it rejects a short
 * variable declaration in the post statement. For a range clause over an iterable type, it checks
 * the left side and the variable count. For `:=` it also requires that at least one new variable
 * is introduced.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoTypeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoForStatementSpecChecker extends GoSpecCheckerBase {
  public GoForStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitForStatement(@NotNull GoForStatement o) {
    // A `for` statement has either a for clause or a range clause, so the range check is skipped
    // once a for clause is handled.
    GoForClause forClause = o.getForClause();
    if (forClause != null) {
      checkForClause(forClause);
      return;
    }

    GoRangeClause rangeClause = o.getRangeClause();
    if (rangeClause != null) {
      checkRangeClause(rangeClause);
    }
   
  }

  private void checkForClause(@NotNull GoForClause forClause) {
    GoStatement statement = forClause.getPostStatement();
    // For example, `for i := 0; i < n; j := 1 {}` is flagged on the `j := 1` statement.
    if (statement != null && statement.getFirstChild() instanceof GoShortVarDeclaration) {
      myHolder.newErrorAnnotation(statement, GoInspectionMessageWithI18n.message("go.error.annotator.cannot.declare.in.post.statement.of.for.loop")).create();
    }
  }

  private void checkRangeClause(@NotNull GoRangeClause rangeClause) {
    GoExpression rangeExpression = rangeClause.getRangeExpression();
    // The underlying type is used so that a named type such as `type M map[string]int` is judged
    // as a map.
    GoType rangeExpressionType = rangeExpression != null ? rangeExpression.getGoUnderlyingType(null) : null;
    // No count or left-side checks are done when the type can't be ranged over.
    if (!GoTypeUtil.isIterable(rangeExpressionType, rangeExpression)) {
      return;
    }
    
    // Plain `=` assigns to existing operands, so they must be assignable. A `:=` instead defines
    // names and must create at least one new one.
    if (rangeClause.getAssign() != null) {
      List<GoExpression> assignedExpressions = rangeClause.getLeftExpressionsList();
      GoSpecCheckerUtil.checkLeftHandSideOfAssignment(assignedExpressions, myHolder);
      checkAssignmentCountMismatch(rangeClause, assignedExpressions.size(), rangeExpressionType);
    }
    else if (rangeClause.getVarAssign() != null) {
      checkAssignmentCountMismatch(rangeClause, rangeClause.getDefinitionList().size(), rangeExpressionType);
      // check that new vars will be created in range clause
      GoShortVariableDeclarationSpecChecker.checkNoNewVarsInShortVarDeclaration(rangeClause, myHolder);
    }
  }

  /**
   * Range yields at most two values, and a channel yields only one. So `for a, b, c = range s` (3)
   * and `for k, v := range ch` (2 on a channel) are both reported.
   */
  private void checkAssignmentCountMismatch(@NotNull GoRangeClause rangeClause, int leftHandElementsCount, GoType rangeExpressionType) {
    if (leftHandElementsCount > 2 || leftHandElementsCount == 2 && rangeExpressionType instanceof GoChannelType) {
      myHolder.newErrorAnnotation(rangeClause, GoInspectionMessageWithI18n.message("go.error.annotator.too.many.variables.in.range")).create();
    }
  }
}
