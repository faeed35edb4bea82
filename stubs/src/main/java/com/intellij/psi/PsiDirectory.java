// Stand-in for the host: a directory seen as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @NotNull
  @Override
  VirtualFile getVirtualFile();

  @Nullable
  PsiDirectory getParentDirectory();

  PsiDirectory @NotNull [] getSubdirectories();

  PsiFile @NotNull [] getFiles();

  @Nullable
  PsiFile findFile(@NotNull String name);

  @Nullable
  PsiDirectory findSubdirectory(@NotNull String name);
}
