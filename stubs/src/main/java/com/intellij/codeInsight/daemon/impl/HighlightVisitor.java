// Stand-in for the host: visits every element of a file while it is highlighted and adds highlights.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface HighlightVisitor {
  boolean suitableForFile(@NotNull PsiFile file);

  void visit(@NotNull PsiElement element);

  /** Runs the action (which visits the elements) with the holder receiving the highlights; true if done. */
  boolean analyze(@NotNull PsiFile file, boolean updateWholeFile, @NotNull HighlightInfoHolder holder, @NotNull Runnable action);

  /** A fresh visitor for another run. */
  @NotNull HighlightVisitor clone();
}
