package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "import ..." or a parenthesised group of import specs.
 */
public interface GoImportDeclaration extends GoCompositeElement {
  @NotNull
  List<GoImportSpec> getImportSpecList();

  @Nullable
  PsiElement getLparen();

  @Nullable
  PsiElement getRparen();

  @NotNull
  PsiElement getImport();

  /**
   * Adds a spec at the end of the declaration, making it parenthesised if it is not.
   */
  @NotNull
  default GoImportSpec addImportSpec(@NotNull String packagePath, @Nullable String alias) {
    return addImportSpec(packagePath, alias, null);
  }

  /**
   * Adds a spec right after {@code anchor} (one of this declaration's specs), or at the end when
   * the anchor is null, making the declaration parenthesised if it is not.
   */
  @NotNull
  GoImportSpec addImportSpec(@NotNull String packagePath, @Nullable String alias, @Nullable GoImportSpec anchor);
}
