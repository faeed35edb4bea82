/*
 * Composite element for a key-value entry whose key, value and colon are each optional.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface GoElement extends GoCompositeElement {

  @Nullable
  GoKey getKey();

  @Nullable
  GoValue getValue();

  @Nullable
  PsiElement getColon();
}
