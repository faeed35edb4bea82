package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import org.jetbrains.annotations.Nullable;

/**
 * The results of a signature: a single type or a parenthesised parameter list.
 */
public interface GoResult extends GoCompositeElement, StubBasedPsiElement<EmptyStub<GoResult>> {
  @Nullable
  GoParameters getParameters();

  @Nullable
  GoType getType();

  @Nullable
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  boolean isVoid();
}
