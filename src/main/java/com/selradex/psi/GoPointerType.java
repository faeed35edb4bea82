/*
 * Declares a pointer type built from a required star token and an optional pointed-to type.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoPointerType extends GoType, GoOptionalRawTypeOwner, GoCompositeType {
  @Nullable
  GoType getType();

  @NotNull
  PsiElement getMul();
}
