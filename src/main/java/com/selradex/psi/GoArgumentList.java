package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The parenthesised arguments of a call; "..." after the last one passes a slice as is.
 */
public interface GoArgumentList extends GoCompositeElement {
  @NotNull
  List<GoExpression> getExpressionList();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  @Nullable
  PsiElement getTripleDot();

  boolean isVariadic();
}
