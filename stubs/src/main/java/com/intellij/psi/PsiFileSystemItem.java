// Stand-in for the host: a file or directory seen as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFileSystemItem extends PsiNamedElement, NavigatablePsiElement {
  @NotNull
  @Override
  String getName();

  boolean isDirectory();

  VirtualFile getVirtualFile();

  @Nullable
  PsiFileSystemItem getParent();
}
