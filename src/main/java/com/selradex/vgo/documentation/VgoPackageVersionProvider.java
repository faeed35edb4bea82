/*
 * Supplies the version shown in Go package documentation when module integration is enabled. Each
 * directory of the package is resolved through VgoUtil to the module and dependency that own it,
 * and the first directory that resolves decides the result. Usually that is the dependency's own
 * version. When the match is a module and the directory is vendored within the project module, the
 * version instead comes from the module's dependency whose import path is the longest prefix of
 * the package's import path.
 */
package com.selradex.vgo.documentation;

import com.selradex.documentation.GoDocumentationPackageVersionProvider;
import com.selradex.psi.impl.GoPackage;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoPackageVersionProvider implements GoDocumentationPackageVersionProvider {
  @Override
  public boolean isApplicable(@NotNull GoPackage goPackage) {
    return VgoProjectSettings.getInstance(goPackage.getProject()).isIntegrationEnabled();
  }

  @Nullable
  @Override
  public String getVersion(@NotNull GoPackage goPackage) {
    // Directories are tried in order, so a package spread over several directories takes the
    // version from the first one that resolves; null when none does.
    for (VirtualFile directory : goPackage.getDirectories()) {
      Pair.NonNull<VgoModule, VgoDependency> moduleAndDependency = VgoUtil.findModuleAndDependencyOfFile(goPackage.getProject(), directory);
      if (moduleAndDependency != null) return getVersion(goPackage, directory, moduleAndDependency);
    }
    return null;
  }

  @Nullable
  private static String getVersion(@NotNull GoPackage goPackage,
                                   @NotNull VirtualFile directory,
                                   @NotNull Pair.NonNull<VgoModule, VgoDependency> moduleAndDependency) {
    // For a module match, a vendored directory is answered from the module's dependency list
    // rather than from the module's own version, and finding no matching dependency gives null
    // with no fallback.
    if (moduleAndDependency.second instanceof VgoModule) {
      Module module = GoUtil.module(goPackage.getProject(), directory);
      // vendored packages take the version of the module's matching dependency
      if (module != null && GoVendoringUtil.isVendoredFile(directory, module)) {
        VgoDependency vendoredDependency = findDependency((VgoModule)moduleAndDependency.second, goPackage);
        return vendoredDependency != null ? vendoredDependency.getVersion() : null;
      }
    }
    return moduleAndDependency.second.getVersion();
  }

  @Nullable
  private static VgoDependency findDependency(@NotNull VgoModule vgoModule, @NotNull GoPackage goPackage) {
    String importPath = goPackage.getImportPath(true);
    if (importPath == null) return null;

    // Picks the longest matching prefix: for a package at a/b/c with dependencies a and a/b, both
    // pass the filter and a/b wins by length.
    return vgoModule.getDependencies().stream()
      .filter(d -> importPath.startsWith(d.getImportPath()))
      .max(Comparator.comparingInt(d -> d.getImportPath().length()))
      .orElse(null);
  }
}
