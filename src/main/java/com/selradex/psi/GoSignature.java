/*
 * Signature PSI backed by an empty stub: the parameters and the result type are non-null, while
 * the result element may be null. toInstantiated returns a non-null GoInstantiatedSignature for
 * the signature.
 */
package com.selradex.psi;

import com.selradex.psi.impl.generics.GoInstantiatedSignature;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parameters, optional results and, for generic functions, type parameters.
 */
public interface GoSignature extends GoCompositeElement, GoTypeParametersOwner, StubBasedPsiElement<EmptyStub<GoSignature>> {
  @NotNull
  GoParameters getParameters();

  @Nullable
  GoResult getResult();

  @NotNull
  GoType getResultType();

  @NotNull
  GoInstantiatedSignature toInstantiated();
}
