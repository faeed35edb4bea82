/*
 * Statements holder for a case clause: the statement list is never null, while the colon and
 * default keyword may be missing.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoCaseClause extends GoStatementsHolder {
  @Nullable
  PsiElement getColon();

  @Override
  @NotNull
  List<GoStatement> getStatementList();

  @Nullable
  PsiElement getDefault();
}
