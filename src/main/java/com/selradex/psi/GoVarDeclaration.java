/*
 * Stub-backed contract for a var declaration: its var keyword, optional parentheses and its
 * GoVarSpec entries, which getSpecList returns for the shared var/const code.
 * GoVarOrConstDeclarationImpl checks for this type to pick var factories rather than const ones.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoVarDeclaration extends GoVarOrConstDeclaration<GoVarSpec>, StubBasedPsiElement<EmptyStub<GoVarDeclaration>> {

  @NotNull
  List<GoVarSpec> getVarSpecList();

  @Override
  @Nullable
  PsiElement getLparen();

  @Override
  @Nullable
  PsiElement getRparen();

  @NotNull
  PsiElement getVar();

  @Override
  @NotNull
  List<GoVarSpec> getSpecList();
}
