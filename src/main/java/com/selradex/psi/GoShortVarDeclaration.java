/*
 * Short variable declaration PSI: a GoVarSpec whose assignment token is always non-null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * "a, b := x, y".
 */
public interface GoShortVarDeclaration extends GoVarSpec {
  @NotNull
  PsiElement getVarAssign();
}
