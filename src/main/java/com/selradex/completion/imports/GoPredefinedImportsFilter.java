/*
 * Excludes import paths under golang.org/x/ or google.golang.org/ that contain a /testdata/
 * segment; the project argument is not used.
 */
package com.selradex.completion.imports;

import com.selradex.completion.GoImportsFilter;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GoPredefinedImportsFilter implements GoImportsFilter {
  @Override
  public boolean isExcluded(@NotNull Project project, @NotNull String importPath) {
    return (importPath.startsWith("golang.org/x/") || importPath.startsWith("google.golang.org/")) 
           && importPath.contains("/testdata/");
  }
}
