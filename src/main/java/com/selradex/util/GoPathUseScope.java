package com.selradex.util;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

/**
 * Where a package can be imported from: anywhere, except for a package under an {@code internal}
 * directory, which only the tree rooted at that directory's parent may import.
 */
public final class GoPathUseScope {
  private GoPathUseScope() {
  }

  @NotNull
  public static GlobalSearchScope create(@NotNull PsiDirectory directory) {
    VirtualFile dir = directory.getVirtualFile();
    VirtualFile internalParent = null;
    for (VirtualFile file = dir; file != null; file = file.getParent()) {
      if ("internal".equals(file.getName())) {
        internalParent = file.getParent();
        break;
      }
    }
    if (internalParent == null) return GlobalSearchScope.allScope(directory.getProject());
    VirtualFile root = internalParent;
    return new GlobalSearchScope(directory.getProject()) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return VfsUtilCore.isAncestor(root, file, false);
      }
    };
  }
}
