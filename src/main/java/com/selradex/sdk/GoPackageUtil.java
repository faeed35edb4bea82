package com.selradex.sdk;

import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finding packages: by import path, in a directory, and the scopes they make.
 */
public final class GoPackageUtil {
  private GoPackageUtil() {
  }

  /**
   * The packages the import path stands for in the module, as the first import resolver that knows
   * it says; null when none does.
   */
  @Nullable
  public static Collection<GoPackage> findByImportPath(@NotNull String importPath,
                                                       @NotNull Project project,
                                                       @Nullable Module module,
                                                       @Nullable ResolveState resolveState) {
    for (GoImportResolver resolver : GoImportResolver.EP_NAME.getExtensionList()) {
      Collection<GoPackage> packages = resolver.resolve(importPath, project, module, resolveState);
      if (packages != null) return packages;
    }
    return null;
  }

  /**
   * Calls the processor for every file of the packages the import path stands for, until it
   * returns false.
   */
  public static boolean processFilesInPackage(@NotNull String importPath,
                                              @NotNull Project project,
                                              @Nullable Module module,
                                              @Nullable ResolveState resolveState,
                                              @NotNull Processor<? super PsiFile> processor) {
    Collection<GoPackage> packages = findByImportPath(importPath, project, module, resolveState);
    if (packages == null) return true;
    for (GoPackage goPackage : packages) {
      if (!goPackage.processFiles(processor)) return false;
    }
    return true;
  }

  /**
   * The names of the packages the Go files of the directory declare (those built for the target of
   * the module); with {@code trimTestSuffix}, "foo_test" counts as "foo".
   */
  @NotNull
  public static Set<String> getAllPackagesInDirectory(@Nullable PsiDirectory directory,
                                                      @Nullable Module contextModule,
                                                      boolean trimTestSuffix) {
    Set<String> result = new LinkedHashSet<>();
    if (directory == null || !directory.isValid()) return result;
    Module module = contextModule != null ? contextModule : GoUtil.module(directory);
    for (PsiFile file : directory.getFiles()) {
      if (!(file instanceof GoFile) || GoUtil.fileToIgnore(file.getName())) continue;
      if (!GoUtil.matchedForModuleBuildTarget(file, module)) continue;
      String name = ((GoFile)file).getPackageName();
      if (StringUtil.isEmpty(name)) continue;
      result.add(trimTestSuffix ? StringUtil.trimEnd(name, "_test") : name);
    }
    return result;
  }

  /**
   * The import path of the first package of the directory that has one.
   */
  @Nullable
  public static String findFirstImportPath(@Nullable PsiDirectory directory, boolean vendoringEnabled) {
    if (directory == null) return null;
    for (GoPackage goPackage : GoPackage.in(directory)) {
      String importPath = goPackage.getImportPath(vendoringEnabled);
      if (importPath != null) return importPath;
    }
    return GoSdkUtil.getImportPath(directory, vendoringEnabled);
  }

  @Contract("null -> false")
  public static boolean isGoPackage(@Nullable PsiElement element) {
    return element instanceof GoPackage.GoPomTargetPsiElement;
  }

  @Nullable
  public static GoPackage unwrapGoPackage(@Nullable PsiElement element) {
    return element instanceof GoPackage.GoPomTargetPsiElement ? ((GoPackage.GoPomTargetPsiElement)element).getTarget() : null;
  }

  /**
   * The files of the file's package.
   */
  @NotNull
  public static GlobalSearchScope packageScope(@NotNull GoFile file) {
    GoPackage goPackage = GoPackage.of(file);
    return goPackage != null ? goPackage.getScope() : GlobalSearchScope.fileScope(file);
  }

  @NotNull
  public static GlobalSearchScope packagesScope(@NotNull Collection<GoPackage> packages) {
    return GlobalSearchScope.union(packages.stream().map(GoPackage::getScope).toArray(GlobalSearchScope[]::new));
  }
}
