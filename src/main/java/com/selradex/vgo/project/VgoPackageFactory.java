/*
 * Creates Go packages whose import path comes from the vgo module dependency containing the
 * package directory, as long as vgo integration is enabled for the project. Both public entry
 * points pick a directory, compute its import path with findVgoImportPath, and pass the result to
 * the private createPackage. That method returns null unless the directory, the import path and a
 * non-empty package name are all present. A package built this way reports that one import path
 * for every query, whatever the vendoring flag.
 */
package com.selradex.vgo.project;

import com.selradex.project.GoPackageFactory;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPackage;
import com.selradex.util.GoUtil;
import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.VgoUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoPackageFactory implements GoPackageFactory {
  @Nullable
  @Override
  public GoPackage createPackage(@NotNull GoFile file) {
    Project project = file.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;

    String canonicalPackageName = file.getCanonicalPackageName();
    return createPackage(file.getContainingDirectory(), findVgoImportPath(file.getContainingDirectory()), canonicalPackageName);
  }

  @Nullable
  @Override
  public GoPackage createPackage(@NotNull String packageName, PsiDirectory @NotNull ... dirs) {
    // Only the first directory is used; the rest are ignored, and an empty array leads to a null
    // result.
    PsiDirectory dir = ArrayUtil.getFirstElement(dirs);
    return createPackage(dir, findVgoImportPath(dir), packageName);
  }

  @Nullable
  private static String findVgoImportPath(@Nullable PsiDirectory dir) {
    if (dir == null) return null;

    Project project = dir.getProject();
    if (!VgoProjectSettings.getInstance(project).isIntegrationEnabled()) return null;

    VirtualFile file = dir.getVirtualFile();
    Module module = GoUtil.module(dir);
    // Directories inside a vendor tree of the module get no vgo import path.
    if (module != null && GoVendoringUtil.isVendoredFile(file, module)) return null;

    Pair.NonNull<VgoModule, VgoDependency> moduleAndDependency = VgoUtil.findModuleAndDependencyOfFile(project, file);
    // The path is computed by the dependency that owns the directory; if no module and dependency
    // are found for the file, the result is null.
    return moduleAndDependency != null ? moduleAndDependency.second.getImportPath(file) : null;
  }

  @Nullable
  private static GoPackage createPackage(@Nullable PsiDirectory directory, @Nullable String importPath, @Nullable String packageName) {
    if (directory == null || importPath == null || StringUtil.isEmpty(packageName)) return null;
    VirtualFile file = directory.getVirtualFile();
    return new GoPackage(directory.getProject(), packageName, file) {
      @Override
      public @NotNull String getImportPath(boolean withVendoring) {
        return importPath;
      }

      @Override
      public @NotNull Collection<String> getAllImportPaths(boolean withVendoring) {
        return Collections.singleton(importPath);
      }
    };
  }
}
