/*
 * Describes a type declaration and its specs; its EmptyStub carries no data of its own but keeps
 * the declaration in the stub tree above its specs.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "type T ..." or a parenthesised group of type specs.
 */
public interface GoTypeDeclaration extends GoTopLevelDeclaration, StubBasedPsiElement<EmptyStub<GoTypeDeclaration>> {
  @NotNull
  List<GoTypeSpec> getTypeSpecList();

  /**
   * Both parentheses are null in the single form "type T ..."; they appear only in a grouped
   * declaration.
   */
  @Nullable
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  @NotNull
  PsiElement getType_();

  @NotNull
  List<GoTypeSpec> getSpecList();
}
