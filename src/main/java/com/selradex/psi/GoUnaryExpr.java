package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An operand with a prefix operator: "-x", "!x", "^x", "*p", "&x", "<-ch", "~T".
 */
public interface GoUnaryExpr extends GoExpression {
  @Nullable
  GoExpression getExpression();

  @Nullable
  PsiElement getBitAnd();

  @Nullable
  PsiElement getBitXor();

  @Nullable
  PsiElement getMinus();

  @Nullable
  PsiElement getMul();

  @Nullable
  PsiElement getNot();

  @Nullable
  PsiElement getPlus();

  @Nullable
  PsiElement getArrow();

  @Nullable
  PsiElement getTilde();

  @Nullable
  PsiElement getOperator();
}
