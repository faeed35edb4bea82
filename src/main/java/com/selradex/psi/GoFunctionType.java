/*
 * Function type PSI, backed by a GoTypeStub and acting as both a composite type and a signature
 * owner; the signature may be null, but the func keyword may not.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "func(params) results" as a type.
 */
public interface GoFunctionType extends GoType, GoSignatureOwner, GoCompositeType, StubBasedPsiElement<GoTypeStub> {
  @Override
  @Nullable
  GoSignature getSignature();

  @NotNull
  PsiElement getFunc();
}
