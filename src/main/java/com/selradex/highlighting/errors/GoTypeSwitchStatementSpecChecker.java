/*
 * Reports a type switch statement that has more than one default clause, passing all of its
 * default clauses to the shared helper under the label "switch".
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoTypeSwitchStatement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoTypeSwitchStatementSpecChecker extends GoSpecCheckerBase {

  public GoTypeSwitchStatementSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitTypeSwitchStatement(@NotNull GoTypeSwitchStatement switchStatement) {
    List<GoCaseClause> defaultCases = ContainerUtil.filter(switchStatement.getTypeCaseClauseList(), clause -> clause.getDefault() != null);
    // Zero or one default is accepted. With two or more, every default clause in the list is
    // passed along, not only the extra ones.
    if (defaultCases.size() > 1) {
      GoSpecCheckerUtil.reportMultipleDefaults("switch", defaultCases, myHolder);
    }
  }
}
