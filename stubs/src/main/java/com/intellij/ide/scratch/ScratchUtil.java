// Stand-in for the host: ScratchUtil, whether a file is a scratch file (one under the "scratches" folder of the IDE configuration).
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
  private ScratchUtil() {
  }

  public static boolean isScratch(@Nullable VirtualFile file) {
    if (file == null) return false;
    String root = System.getProperty("idea.scratch.path");
    if (root == null) return false;
    String path = file.getPath();
    String prefix = root.replace('\\', '/');
    return path.equals(prefix) || path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/");
  }
}
