// Stand-in for the host: visits every element of a file while it is highlighted and adds highlights.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface HighlightVisitor {
  boolean suitableForFile(@NotNull PsiFile file);

  void visit(@NotNull PsiElement element);

  /** A fresh visitor for another run. */
  @NotNull HighlightVisitor clone();
}
