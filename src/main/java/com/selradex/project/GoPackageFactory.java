/*
 * Defines an extension point through which plugins build a GoPackage, either from one Go file or
 * from an import path plus its directories; either method may return null.
 */
package com.selradex.project;

import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPackage;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoPackageFactory {
  ExtensionPointName<GoPackageFactory> EP_NAME =
    ExtensionPointName.create("com.selradex.packageFactory");

  @Nullable GoPackage createPackage(final @NotNull GoFile file);

  @Nullable GoPackage createPackage(@NotNull String importPath, PsiDirectory @NotNull ... directories);
}
