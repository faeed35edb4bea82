/*
 * Stub-backed contract for one declared variable name, with a required identifier and a reference
 * that may be null. GoVarOrConstDefinitionImpl resolves this reference for short declarations and
 * computes range variable types only for this type.
 */
package com.selradex.psi;

import com.selradex.stubs.GoVarDefinitionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoVarDefinition extends GoVarOrConstDefinition, StubBasedPsiElement<GoVarDefinitionStub> {

  @Override
  @NotNull
  PsiElement getIdentifier();

  @Nullable
  @Override
  PsiReference getReference();
}
