/*
 * Composite type node for a bracketed element type. The element type and both brackets are always
 * present, while the length expression and triple-dot token are optional. getLength and isArray
 * are the derived answers.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoArrayOrSliceType extends GoType, GoOptionalRawTypeOwner, GoCompositeType {
  @Nullable
  GoExpression getExpression();

  @NotNull
  GoType getType();

  @NotNull
  PsiElement getLbrack();

  @NotNull
  PsiElement getRbrack();

  @Nullable
  PsiElement getTripleDot();

  int getLength();

  boolean isArray();
}
