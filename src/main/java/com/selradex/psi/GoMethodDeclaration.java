package com.selradex.psi;

import com.selradex.stubs.GoMethodDeclarationStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "func (r T) Name(params) results { ... }"; the receiver type names the type the method belongs
 * to.
 */
public interface GoMethodDeclaration extends GoFunctionOrMethodDeclaration, StubBasedPsiElement<GoMethodDeclarationStub> {
  @Nullable
  GoSignature getSignature(@Nullable PsiElement context);

  @Nullable
  GoBlock getBlock();

  @Nullable
  GoReceiver getReceiver();

  @Nullable
  GoSignature getSignature();

  @NotNull
  PsiElement getFunc();

  @Nullable
  PsiElement getIdentifier();

  @Nullable
  GoType getReceiverType();

  @Nullable
  GoTypeSpec resolveTypeSpec();
}
