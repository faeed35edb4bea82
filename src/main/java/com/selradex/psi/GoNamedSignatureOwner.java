package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A named element with a signature: functions, methods and interface methods.
 */
public interface GoNamedSignatureOwner extends GoNamedElement, GoSignatureOwner {
  @Nullable
  GoSignature getSignature(@Nullable PsiElement context);
}
