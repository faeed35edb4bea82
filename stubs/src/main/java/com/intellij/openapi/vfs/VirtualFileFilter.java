// Stand-in for the host: VirtualFileFilter, accepts or rejects a file.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface VirtualFileFilter {
  boolean accept(@NotNull VirtualFile file);
}
