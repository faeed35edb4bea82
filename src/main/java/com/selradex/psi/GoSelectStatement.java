/*
 * Select statement PSI: the select keyword is non-null, either brace may be absent, and the
 * communication clauses come as a non-null list.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "select { case ...: }".
 */
public interface GoSelectStatement extends GoStatement {
  @NotNull
  List<GoCommClause> getCommClauseList();

  @Nullable
  PsiElement getLbrace();

  @Nullable
  PsiElement getRbrace();

  @NotNull
  PsiElement getSelect();
}
