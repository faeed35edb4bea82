// Stand-in for the host: the PSI of a source file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  @Nullable
  @Override
  VirtualFile getVirtualFile();

  @Nullable
  PsiDirectory getContainingDirectory();

  @Nullable
  @Override
  PsiDirectory getParent();

  long getModificationStamp();

  @NotNull
  PsiFile getOriginalFile();

  @NotNull
  FileType getFileType();

  @NotNull
  FileViewProvider getViewProvider();

  /** Forgets what was computed from the file's contents. */
  void subtreeChanged();
}
