/*
 * Stub-based constraint term made of a required type and an optional tilde token, whose presence
 * hasTilde reports.
 */
package com.selradex.psi;

import com.selradex.stubs.GoConstraintTermStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoConstraintTerm extends GoCompositeElement, StubBasedPsiElement<GoConstraintTermStub> {
  @NotNull
  GoType getType();

  @Nullable
  PsiElement getTilde();

  @NotNull
  boolean hasTilde();
}
