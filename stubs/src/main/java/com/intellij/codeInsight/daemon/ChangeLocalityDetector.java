// Stand-in for the host: says how much has to be highlighted again after an element changed.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeLocalityDetector {
  /** The element to highlight again, or null for the default. */
  @Nullable PsiElement getChangeHighlightingDirtyScopeFor(@NotNull PsiElement changedElement);
}
