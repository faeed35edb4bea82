// Stand-in for the host: TestSourcesFilter, an extension that tells test source files.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class TestSourcesFilter {
  public abstract boolean isTestSource(@NotNull VirtualFile file, @NotNull Project project);
}
