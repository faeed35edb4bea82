/*
 * Reports an increment or decrement statement whose operand cannot be assigned to.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoIncDecStatement;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class GoIncDecStatementSpecChecker extends GoSpecCheckerBase {
  public GoIncDecStatementSpecChecker(@NotNull GoAnnotationHolder holder) { super(holder); }

  @Override
  public void visitIncDecStatement(@NotNull GoIncDecStatement incDecStatement) {
    // The single operand is wrapped in a one-element list because the shared check takes a list of
    // left-hand expressions.
    GoSpecCheckerUtil.checkLeftHandSideOfAssignment(Collections.singletonList(incDecStatement.getExpression()), myHolder);
  }
}
