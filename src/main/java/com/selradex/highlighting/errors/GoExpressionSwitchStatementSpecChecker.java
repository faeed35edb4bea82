/*
 * Reports an error when an expression switch has more than one `default` clause, passing all of
 * them to the shared reporter.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoExpressionSwitchStatementSpecChecker extends GoSpecCheckerBase {
  public GoExpressionSwitchStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitExprSwitchStatement(@NotNull GoExprSwitchStatement o) {
    List<GoCaseClause> defaultCases = ContainerUtil.filter(o.getExprCaseClauseList(), e -> e.getDefault() != null);
    // All defaults are collected, not just the second one, so the reporter can mark every
    // duplicate.
    if (defaultCases.size() > 1) {
      GoSpecCheckerUtil.reportMultipleDefaults("switch", defaultCases, myHolder);
    }
  }
}
