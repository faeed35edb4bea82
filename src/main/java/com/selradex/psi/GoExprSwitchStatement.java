/*
 * PSI node of an expression switch, giving its case clauses, its optional init statement and its
 * optional tag expression.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "switch [init;] [tag] { case ...: }".
 */
public interface GoExprSwitchStatement extends GoSwitchStatement {
  @NotNull
  List<GoExprCaseClause> getExprCaseClauseList();

  @Nullable
  GoExpression getExpression();

  @Nullable
  GoStatement getStatement();

  @Nullable
  PsiElement getSemicolon();

  /**
   * The synthetic semicolon token, as opposed to the written one that getSemicolon returns.
   */
  @Nullable
  PsiElement getSemicolonSynthetic();

  @Nullable
  GoStatement getInitStatement();

  @Nullable
  GoExpression getCondition();
}
