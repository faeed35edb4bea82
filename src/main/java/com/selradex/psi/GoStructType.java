/*
 * Describes a struct type literal: its field declarations, the struct keyword and braces, and the
 * declared fields as named elements.
 */
package com.selradex.psi;

import com.selradex.stubs.GoTypeStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "struct { fields }".
 */
public interface GoStructType extends GoType, GoCompositeType, StubBasedPsiElement<GoTypeStub> {
  @NotNull
  List<GoFieldDeclaration> getFieldDeclarationList();

  @NotNull
  PsiElement getLbrace();

  /**
   * Nullable, unlike getLbrace, so a struct with no closing brace still gives this element.
   */
  @Nullable
  PsiElement getRbrace();

  @NotNull
  PsiElement getStruct();

  @NotNull
  List<GoNamedElement> getFieldDefinitions();
}
