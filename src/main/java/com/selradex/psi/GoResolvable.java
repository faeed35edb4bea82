package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element whose identifier is looked up in the Go scopes: references and the names that may
 * shadow an outer declaration.
 */
public interface GoResolvable extends GoCompositeElement {
  @NotNull
  PsiElement getIdentifier();

  /**
   * The declaration the identifier stands for, or null when it does not resolve.
   */
  @Nullable
  default PsiElement resolve() {
    PsiReference reference = getReference();
    return reference != null ? reference.resolve() : null;
  }
}
