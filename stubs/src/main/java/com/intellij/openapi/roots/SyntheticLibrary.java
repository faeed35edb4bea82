// Stand-in for the host: SyntheticLibrary, a library of source roots that a plug-in adds to a project.
package com.intellij.openapi.roots;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntheticLibrary {
  public abstract @NotNull Collection<VirtualFile> getSourceRoots();

  /** Files of the roots that do not belong to the library, or null when all do. */
  public @Nullable Condition<VirtualFile> getExcludeFileCondition() {
    return null;
  }

  /** Directories under the source roots that do not belong to the library. */
  public @NotNull Set<VirtualFile> getExcludedRoots() {
    return Collections.emptySet();
  }

  /** Whether the file is under a source root and not excluded. */
  public boolean contains(@NotNull VirtualFile file) {
    Condition<VirtualFile> excluded = getExcludeFileCondition();
    if (excluded != null && excluded.value(file)) return false;
    for (VirtualFile root : getExcludedRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return false;
    }
    for (VirtualFile root : getSourceRoots()) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }
}
