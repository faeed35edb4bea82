// Stand-in for the host: an action or fix that changes a file, with the element it writes to.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileModifier {
  /** Whether the change runs inside a write action that the caller opens. */
  default boolean startInWriteAction() {
    return true;
  }

  default @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }
}
