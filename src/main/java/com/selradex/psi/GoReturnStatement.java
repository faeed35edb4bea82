/*
 * Return statement PSI: the return keyword is non-null, and the returned expression list is
 * non-null but possibly empty.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "return" with the returned expressions.
 */
public interface GoReturnStatement extends GoStatement {
  @NotNull
  List<GoExpression> getExpressionList();

  @NotNull
  PsiElement getReturn();
}
