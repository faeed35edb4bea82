// Stand-in for the host: helpers for completion, which works on a copy of the file.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  /**
   * For an element of a completion copy, the element of the original file at the same range and of the same class;
   * else the element itself.
   */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @NotNull T getOriginalOrSelf(@NotNull T psi) {
    PsiFile file = psi.getContainingFile();
    if (file == null) return psi;
    PsiFile original = file.getOriginalFile();
    if (original == file) return psi;
    if (psi == file) return (T)original;
    TextRange range = psi.getTextRange();
    if (range == null) return psi;
    for (PsiElement e = original.findElementAt(range.getStartOffset()); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      TextRange r = e.getTextRange();
      if (r == null || r.getStartOffset() != range.getStartOffset() || r.getEndOffset() > range.getEndOffset()) break;
      if (r.equals(range) && e.getClass() == psi.getClass()) return (T)e;
    }
    return psi;
  }
}
