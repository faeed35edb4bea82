// Stand-in for the host: ties a file's text to the PSI files built from it.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileViewProvider {
  @NotNull
  PsiManager getManager();

  @NotNull
  VirtualFile getVirtualFile();

  @NotNull
  CharSequence getContents();

  @NotNull
  Language getBaseLanguage();

  @NotNull
  Set<Language> getLanguages();

  @Nullable
  PsiFile getPsi(@NotNull Language target);

  boolean isPhysical();

  long getModificationStamp();
}
