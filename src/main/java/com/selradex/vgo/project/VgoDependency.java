/*
 * Describes one module dependency by its import path, versions and root directory. It finds a
 * file's import path by joining the dependency's import path with the file's path relative to that
 * root.
 */
package com.selradex.vgo.project;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoDependency {
  @NotNull
  @NlsSafe
  String getImportPath();

  @Nullable
  String getVersion();

  @Nullable
  String getGoVersion();

  @Nullable
  VirtualFile getRoot();

  @Nullable
  default String getImportPath(@NotNull VirtualFile file) {
    VirtualFile root = getRoot();
    if (root == null) {
      return null;
    }
    // For example, import path example.com/m with a file at root/sub/x.go gives
    // example.com/m/sub/x.go. A file outside the root gives null.
    String path = VfsUtilCore.getRelativePath(file, root);
    return path != null ? FileUtil.toCanonicalPath(FileUtil.join(getImportPath(), path)) : null;
  }
}
