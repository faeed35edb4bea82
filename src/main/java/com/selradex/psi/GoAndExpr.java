/*
 * Binary-expression node that also exposes its conditional-and operator token, which is never
 * null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface GoAndExpr extends GoBinaryExpr {
  @NotNull
  PsiElement getCondAnd();
}
