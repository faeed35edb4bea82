/*
 * Function literal PSI: an expression that owns a signature; the signature and body may be null,
 * but the func keyword may not.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function literal, "func(params) results { ... }".
 */
public interface GoFunctionLit extends GoExpression, GoSignatureOwner {
  @Nullable
  GoBlock getBlock();

  @Override
  @Nullable
  GoSignature getSignature();

  @NotNull
  PsiElement getFunc();
}
