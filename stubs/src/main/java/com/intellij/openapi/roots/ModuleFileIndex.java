// Stand-in for the host: ModuleFileIndex, tells which files belong to a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface ModuleFileIndex {
  boolean isInContent(@NotNull VirtualFile file);
}
