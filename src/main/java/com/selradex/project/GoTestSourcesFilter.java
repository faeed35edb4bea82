/*
 * Classifies a file as test source exactly when the Go test finder reports it as a test file,
 * leaving the whole decision to that helper.
 */
package com.selradex.project;

import com.selradex.execution.testing.GoTestFinder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class GoTestSourcesFilter extends TestSourcesFilter {
  @Override
  public boolean isTestSource(@NotNull VirtualFile file, @NotNull Project project) {
    return GoTestFinder.isTestFile(file);
  }
}
