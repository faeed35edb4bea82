package com.selradex.completion;

import com.selradex.psi.GoFile;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Hides packages from import completion and auto-import, e.g. testdata packages or paths the user
 * excluded in the settings.
 */
public interface GoImportsFilter {
  ExtensionPointName<GoImportsFilter> EP_NAME = ExtensionPointName.create("com.selradex.importsFilter");

  boolean isExcluded(@NotNull Project project, @NotNull String importPath);

  /** A file is excluded when its package's import path is. */
  default boolean isExcluded(@NotNull GoFile file) {
    String importPath = file.getImportPath(false);
    return StringUtil.isNotEmpty(importPath) && isExcluded(file.getProject(), importPath);
  }

  /** Whether any registered filter excludes the import path. */
  static boolean isExcludedByAny(@NotNull Project project, @NotNull String importPath) {
    for (GoImportsFilter filter : EP_NAME.getExtensionList()) {
      if (filter.isExcluded(project, importPath)) return true;
    }
    return false;
  }
}
