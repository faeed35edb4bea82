package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A type that comes from the cgo pseudo-package {@code C}. Its members are known to the C compiler
 * only, so every operation on it is accepted.
 */
public class GoCType extends GoLightType<PsiElement> {
  public GoCType(@NotNull PsiElement element) {
    super(element);
  }

  @Override
  public String getText() {
    return myElement.getText();
  }
}
