/*
 * Shared contract for var and const declarations, generic over their spec type: the spec list,
 * optional parentheses, and edits that delete one spec or add a named spec with optional type
 * text, value text and anchor spec.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoVarOrConstDeclaration<Spec extends GoVarOrConstSpec> extends GoTopLevelDeclaration {
  @NotNull
  List<Spec> getSpecList();

  @Nullable
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  void deleteSpec(@NotNull Spec spec);

  @NotNull
  Spec addSpec(@NotNull String name, @Nullable String typeText, @Nullable String value, @Nullable GoVarOrConstSpec specAnchor);
}
