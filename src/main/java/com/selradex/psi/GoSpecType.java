package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a type spec, the element that the spec's name stands for.
 */
public interface GoSpecType extends GoType, StubBasedPsiElement<GoTypeStub> {
  @Nullable
  GoType getType();

  @Nullable
  GoTypeParameters getTypeParameters();

  @Nullable
  PsiElement getAssign();

  @NotNull
  PsiElement getIdentifier();
}
