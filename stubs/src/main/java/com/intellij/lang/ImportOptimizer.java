// Stand-in for the host: a language's "optimize imports" step for one file.
package com.intellij.lang;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface ImportOptimizer {
  boolean supports(@NotNull PsiFile file);

  /** Works out the changes (under a read lock) and returns the step that makes them (under a write lock). */
  @NotNull Runnable processFile(@NotNull PsiFile file);
}
