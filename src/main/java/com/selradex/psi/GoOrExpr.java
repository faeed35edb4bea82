/*
 * Logical-or binary expression PSI whose operator token is always non-null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * "a || b".
 */
public interface GoOrExpr extends GoBinaryExpr {
  @NotNull
  PsiElement getCondOr();
}
