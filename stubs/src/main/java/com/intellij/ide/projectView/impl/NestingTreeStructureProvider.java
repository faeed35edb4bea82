// Stand-in for the host: NestingTreeStructureProvider, shows files related by the file nesting rules under one another.
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class NestingTreeStructureProvider {
  private NestingTreeStructureProvider() {
  }

  /** A file shown under a parent file, with the name part the rule matched. */
  public static final class ChildFileInfo {
    public final @NotNull VirtualFile file;
    public final @NotNull String namePartCommonWithParentFile;

    public ChildFileInfo(@NotNull VirtualFile file, @NotNull String namePartCommonWithParentFile) {
      this.file = file;
      this.namePartCommonWithParentFile = namePartCommonWithParentFile;
    }
  }

  /** The files shown as children of {@code file}; no nesting rules are configured here, so there are none. */
  public static @NotNull Collection<ChildFileInfo> getFilesShownAsChildrenInProjectView(@NotNull Project project, @NotNull VirtualFile file) {
    return Collections.emptyList();
  }
}
