/*
 * Import filter that defers to the project's GoImportsSettings for path exclusion. The per-file
 * check reuses the interface's default logic but caches the answer on the file until one of its
 * dependencies changes.
 */
package com.selradex.completion.imports;

import com.selradex.codeInsight.imports.GoImportsSettings;
import com.selradex.completion.GoImportsFilter;
import com.selradex.psi.GoFile;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoSettingsImportsFilter implements GoImportsFilter {
  @Override
  public boolean isExcluded(@NotNull Project project, @NotNull String importPath) {
    GoImportsSettings importsSettings = GoImportsSettings.getInstance(project);
    return importsSettings.isExcluded(importPath);
  }

  @Override
  public boolean isExcluded(@NotNull GoFile file) {
    return CachedValuesManager.getCachedValue(file, () -> {
      Project project = file.getProject();
      GoImportsSettings importsSettings = GoImportsSettings.getInstance(project);
      // The dependencies built from the SDK, the file's module, the settings and the file decide
      // when the cached value is dropped and recomputed.
      Collection<Object> dependencies = GoSdkUtil.getSdkAndLibrariesCacheDependencies(project, GoUtil.module(file), importsSettings, file);
      // The interface's default check is called explicitly, because calling isExcluded(file) here
      // would re-enter this cached override.
      return CachedValueProvider.Result.create(GoImportsFilter.super.isExcluded(file), dependencies);
    });
  }
}
