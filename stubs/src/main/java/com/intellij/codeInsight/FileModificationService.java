// Stand-in for the host: makes sure files can be written before they are changed.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class FileModificationService {
  private static final FileModificationService INSTANCE = new FileModificationService();

  public static @NotNull FileModificationService getInstance() {
    return INSTANCE;
  }

  /** Whether the files of all the elements can be written to (an element outside any file can). */
  public boolean preparePsiElementsForWrite(PsiElement @NotNull ... elements) {
    for (PsiElement element : elements) {
      if (element == null) continue;
      PsiFile file = element.getContainingFile();
      if (file != null && file.getVirtualFile() != null && !file.getVirtualFile().isWritable()) return false;
    }
    return true;
  }
}
