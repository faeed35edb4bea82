// Stand-in for the host: lets a language have the parents of changed elements highlighted again too.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public interface HighlightRangeExtension {
  boolean isForceHighlightParents(@NotNull PsiFile file);
}
