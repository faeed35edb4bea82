/*
 * Stub-backed PSI node of a top-level function declaration that may carry type parameters. Its
 * signature and body are nullable, so callers must handle a declaration without either.
 * getExampleOutput returns a comment or null.
 */
package com.selradex.psi;

import com.selradex.stubs.GoFunctionDeclarationStub;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "func Name(params) results { ... }".
 */
public interface GoFunctionDeclaration extends GoFunctionOrMethodDeclaration, GoTypeParametersOwner, StubBasedPsiElement<GoFunctionDeclarationStub> {
  @Nullable
  PsiComment getExampleOutput();

  /**
   * This signature overload takes an optional context element, next to the plain getSignature
   * below.
   */
  @Override
  @Nullable
  GoSignature getSignature(@Nullable PsiElement context);

  @Override
  @Nullable
  GoBlock getBlock();

  @Override
  @Nullable
  GoSignature getSignature();

  @Override
  @NotNull
  PsiElement getFunc();

  @Override
  @Nullable
  PsiElement getIdentifier();

  @Override
  @Nullable
  GoTypeParameters getTypeParameters();
}
