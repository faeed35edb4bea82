package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The braces of a composite literal with its elements.
 */
public interface GoLiteralValue extends GoCompositeElement {
  @NotNull
  List<GoElement> getElementList();

  @NotNull
  PsiElement getLbrace();

  @Nullable
  PsiElement getRbrace();
}
