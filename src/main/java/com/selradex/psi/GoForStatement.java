package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "for" with a condition, a for clause or a range clause, or none.
 */
public interface GoForStatement extends GoStatement {
  @Override
  @Nullable
  GoBlock getBlock();

  @Nullable
  GoExpression getExpression();

  @Nullable
  GoForClause getForClause();

  @Nullable
  GoRangeClause getRangeClause();

  @NotNull
  PsiElement getFor();
}
