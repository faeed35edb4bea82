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

  @Nullable
  GoSignature getSignature(@Nullable PsiElement context);

  @Nullable
  GoBlock getBlock();

  @Nullable
  GoSignature getSignature();

  @NotNull
  PsiElement getFunc();

  @Nullable
  PsiElement getIdentifier();

  @Nullable
  GoTypeParameters getTypeParameters();
}
