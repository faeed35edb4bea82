/*
 * Stub-based PSI node of a const declaration, with an empty stub. Its specs are reachable both
 * through the const-specific list and through the generic spec list of the var-or-const contract.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "const ..." or a parenthesised group of const specs.
 */
public interface GoConstDeclaration extends GoVarOrConstDeclaration<GoConstSpec>, StubBasedPsiElement<EmptyStub<GoConstDeclaration>> {
  @NotNull
  List<GoConstSpec> getConstSpecList();

  /**
   * The parentheses are null when the declaration is not a parenthesised group.
   */
  @Override
  @Nullable
  PsiElement getLparen();

  @Override
  @Nullable
  PsiElement getRparen();

  @NotNull
  PsiElement getConst();

  @Override
  @NotNull
  List<GoConstSpec> getSpecList();
}
