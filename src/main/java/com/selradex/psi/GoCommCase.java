package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "case" with a send or receive of a select statement.
 */
public interface GoCommCase extends GoCompositeElement {
  @Nullable
  GoRecvStatement getRecvStatement();

  @Nullable
  GoSendStatement getSendStatement();

  @NotNull
  PsiElement getCase();
}
