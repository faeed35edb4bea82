package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

/**
 * A label used by goto, break or continue.
 */
public interface GoLabelRef extends GoCompositeElement {
  @NotNull
  PsiElement getIdentifier();

  @Override
  @NotNull
  PsiReference getReference();
}
