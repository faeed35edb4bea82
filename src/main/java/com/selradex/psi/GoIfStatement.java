/*
 * If statement PSI in which only the if keyword is non-null; the init statement, condition, block,
 * else branch, raw expression and statement children, and a real or synthetic semicolon may each
 * be absent.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "if [init;] condition { ... } [else ...]".
 */
public interface GoIfStatement extends GoStatement {
  @Override
  @Nullable
  GoBlock getBlock();

  @Nullable
  GoElseStatement getElseStatement();

  @Nullable
  GoExpression getExpression();

  @Nullable
  GoStatement getStatement();

  @Nullable
  PsiElement getSemicolon();

  @Nullable
  PsiElement getSemicolonSynthetic();

  @NotNull
  PsiElement getIf();

  @Nullable
  GoStatement getInitStatement();

  @Nullable
  GoExpression getCondition();
}
