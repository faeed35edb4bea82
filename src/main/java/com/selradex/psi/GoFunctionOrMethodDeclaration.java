package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level "func" declaration, with or without a receiver; the body is null for a function
 * written in assembly.
 */
public interface GoFunctionOrMethodDeclaration extends GoTopLevelDeclaration, GoNamedSignatureOwner {
  @Nullable
  GoBlock getBlock();

  @NotNull
  PsiElement getFunc();
}
