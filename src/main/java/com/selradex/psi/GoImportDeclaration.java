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

  @NotNull
  GoImportSpec addImportSpec(@NotNull String packagePath, @Nullable String alias);
}
