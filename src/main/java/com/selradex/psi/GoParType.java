/*
 * Parenthesised type PSI backed by a GoTypeStub: getType returns the nullable inner type, while
 * getActualType is declared non-null. The left paren is required and the right one optional.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type in parentheses, "(T)".
 */
public interface GoParType extends GoType, GoOptionalRawTypeOwner, StubBasedPsiElement<GoTypeStub> {
  @Nullable
  GoType getType();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  @NotNull
  GoType getActualType();
}
