// Stand-in for the host: the offsets that "next/previous method" moves the caret between.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public interface MethodNavigationOffsetProvider {
  int @Nullable [] getMethodNavigationOffsets(PsiFile file, int caretOffset);
}
