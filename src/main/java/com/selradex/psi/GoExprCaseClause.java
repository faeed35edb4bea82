/*
 * Case clause for expression switches that holds the case expressions and body statements. Its
 * case, default and colon tokens may each be absent.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoExprCaseClause extends GoCaseClause {

  @NotNull
  List<GoExpression> getExpressionList();

  @Override
  @NotNull
  List<GoStatement> getStatementList();

  @Nullable
  @Override
  PsiElement getColon();

  @Nullable
  PsiElement getCase();

  @Override
  @Nullable
  PsiElement getDefault();
}
