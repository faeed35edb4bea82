package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * "fallthrough" at the end of an expression switch case.
 */
public interface GoFallthroughStatement extends GoStatement {
  @NotNull
  PsiElement getFallthrough();
}
