package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All import declarations of a file, right after the package clause.
 */
public interface GoImportList extends GoCompositeElement {
  @NotNull
  List<GoImportDeclaration> getImportDeclarationList();

  @NotNull
  GoImportSpec addImport(@NotNull String packagePath, @Nullable String alias);
}
