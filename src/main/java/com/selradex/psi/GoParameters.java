/*
 * Declares the stub-backed parameter list, with its declarations, a required left paren and an
 * optional right paren. Its lookups turn a position into a definition, type or declaration, and
 * turn a definition or type back into its index.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.EmptyStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoParameters extends GoCompositeElement, StubBasedPsiElement<EmptyStub<GoParameters>> {
  @NotNull
  List<GoParameterDeclaration> getParameterDeclarationList();

  @NotNull
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  /**
   * Each index-based getter is nullable, so callers must handle a position that has no matching
   * element.
   */
  @Nullable
  GoType getTypeByIndex(int i);

  @Nullable
  GoParamDefinition getDefinitionByIndex(int i);

  @Nullable
  GoParameterDeclaration getDeclarationByIndex(int i);

  int getIndexOfDefinition(@Nullable GoParamDefinition definition);

  int getIndexOfType(@Nullable GoType type);

  @NotNull
  List<GoParamDefinition> getDefinitionList();

  boolean isVariadic();
}
