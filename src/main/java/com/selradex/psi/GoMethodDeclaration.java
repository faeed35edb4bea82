/*
 * Method declaration PSI backed by a GoMethodDeclarationStub, which redeclares the getters it
 * inherits: the receiver, receiver type, signature, body and name identifier may all be null, but
 * the func keyword may not. getSignature also accepts an optional context element, and
 * resolveTypeSpec yields the receiver's GoTypeSpec or null.
 */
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
  @Override
  @Nullable
  GoSignature getSignature(@Nullable PsiElement context);

  @Override
  @Nullable
  GoBlock getBlock();

  @Nullable
  GoReceiver getReceiver();

  @Override
  @Nullable
  GoSignature getSignature();

  @Override
  @NotNull
  PsiElement getFunc();

  @Override
  @Nullable
  PsiElement getIdentifier();

  @Nullable
  GoType getReceiverType();

  @Nullable
  GoTypeSpec resolveTypeSpec();
}
