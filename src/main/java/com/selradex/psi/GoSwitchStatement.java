package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A switch statement, on expressions or on types.
 */
public interface GoSwitchStatement extends GoStatement {
  @NotNull
  GoSwitchStart getSwitchStart();

  @Nullable
  PsiElement getLbrace();

  @Nullable
  PsiElement getRbrace();

  @Nullable
  PsiElement getBlockIfExists();
}
