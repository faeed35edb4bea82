// Stand-in for the host: ModuleRootModificationUtil, changes the roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public final class ModuleRootModificationUtil {
  private ModuleRootModificationUtil() {
  }

  public static void addContentRoot(@NotNull Module module, @NotNull VirtualFile root) {
    // Applies at once, without the host's write action and commit.
    ModuleRootManager.getInstance(module).addContentRoot(root);
  }

  public static void removeContentRoot(@NotNull Module module, @NotNull VirtualFile root) {
    ModuleRootManager.getInstance(module).removeContentRoot(root);
  }
}
