package com.selradex.completion;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.PairProcessor;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies import paths for completion beyond the Go package directories of the project, e.g. the
 * modules of go.mod. The processor gets each path with its directory, or null when there is none;
 * a false result stops the listing.
 */
public interface GoImportPathsProvider {
  ExtensionPointName<GoImportPathsProvider> EP_NAME = ExtensionPointName.create("com.selradex.importPathsProvider");

  void processImportPaths(@NotNull Module module,
                          @NotNull GlobalSearchScope scope,
                          boolean allowMainPackage,
                          boolean vendoringEnabled,
                          @NotNull PairProcessor<? super String, ? super PsiDirectory> processor);
}
