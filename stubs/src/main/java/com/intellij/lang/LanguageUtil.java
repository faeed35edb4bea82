// Stand-in for the host: language helpers.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LanguageUtil {
  private LanguageUtil() {
  }

  /** The language of the file's PSI; null when the file has none. */
  @Nullable
  public static Language getLanguageForPsi(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null || !file.isValid()) return null;
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    return psiFile == null ? null : psiFile.getLanguage();
  }
}
