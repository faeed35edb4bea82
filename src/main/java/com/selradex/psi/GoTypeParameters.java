/*
 * Stub-backed PSI contract for a bracketed type parameter list, giving its declarations, a
 * required opening bracket and a closing bracket that may be null.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoTypeParameters extends GoCompositeElement, StubBasedPsiElement<EmptyStub<GoTypeParameters>> {

  @NotNull
  List<GoTypeParameterDeclaration> getTypeParameterDeclarationList();

  @NotNull
  PsiElement getLbrack();

  @Nullable
  PsiElement getRbrack();

}
