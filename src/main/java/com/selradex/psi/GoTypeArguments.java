/*
 * Describes the bracketed type arguments of a generic instantiation.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type arguments of an instantiation, "[int, string]".
 */
public interface GoTypeArguments extends GoCompositeElement {
  @NotNull
  GoTypeList getTypeList();

  @NotNull
  PsiElement getLbrack();

  @Nullable
  PsiElement getRbrack();

  /**
   * The argument types themselves, rather than the GoTypeList that holds them.
   */
  @NotNull
  List<GoType> getTypes();
}
