// Stand-in for the host: finds the element of a kind that exactly covers a range of a file.
package com.intellij.codeInsight;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeInsightUtilCore {
  private CodeInsightUtilCore() {
  }

  /**
   * The element of the class and language whose text is the range (white space around it left out), or null.
   * Of nested elements that all cover the range, the outermost one is taken.
   */
  public static <T extends PsiElement> @Nullable T findElementInRange(@NotNull PsiFile file, int startOffset, int endOffset,
                                                                      @NotNull Class<T> klass, @NotNull Language language) {
    PsiElement first = file.findElementAt(startOffset);
    if (first instanceof PsiWhiteSpace) {
      startOffset = first.getTextRange().getEndOffset();
      first = file.findElementAt(startOffset);
    }
    PsiElement last = endOffset > 0 ? file.findElementAt(endOffset - 1) : null;
    if (last instanceof PsiWhiteSpace) endOffset = last.getTextRange().getStartOffset();
    if (first == null || endOffset <= startOffset) return null;
    T found = null;
    for (PsiElement e = first; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      TextRange range = e.getTextRange();
      if (range.getStartOffset() != startOffset || range.getEndOffset() > endOffset) break;
      if (range.getEndOffset() == endOffset && klass.isInstance(e) && e.getLanguage().isKindOf(language)) found = klass.cast(e);
    }
    return found;
  }
}
