/*
 * Package clause PSI backed by a GoPackageClauseStub: the package keyword is non-null, while the
 * identifier, name and canonical path may be null; setName renames the clause and returns a
 * non-null element.
 */
package com.selradex.psi;

import com.selradex.stubs.GoPackageClauseStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "package name", the first clause of every Go file.
 */
public interface GoPackageClause extends GoCompositeElement, StubBasedPsiElement<GoPackageClauseStub> {
  @Nullable
  String getCanonicalPath();

  @NotNull
  PsiElement setName(@NotNull String newName);

  @Nullable
  PsiElement getIdentifier();

  @NotNull
  PsiElement getPackage();

  @Nullable
  String getName();
}
