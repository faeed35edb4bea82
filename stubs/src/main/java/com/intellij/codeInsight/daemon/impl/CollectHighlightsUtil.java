// Stand-in for the host: finds the elements of a file in a range.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CollectHighlightsUtil {
  private CollectHighlightsUtil() {
  }

  /** Every element of the file whose range lies within start..end, children before their parents. */
  public static @NotNull List<PsiElement> getElementsInRange(@NotNull PsiElement root, int startOffset, int endOffset) {
    List<PsiElement> result = new ArrayList<>();
    Deque<PsiElement> stack = new ArrayDeque<>();
    Deque<Boolean> expanded = new ArrayDeque<>();
    stack.push(root);
    expanded.push(false);
    while (!stack.isEmpty()) {
      PsiElement element = stack.peek();
      boolean done = expanded.pop();
      TextRange range = element.getTextRange();
      if (range == null || range.getEndOffset() < startOffset || range.getStartOffset() > endOffset) {
        stack.pop();
        continue;
      }
      if (done) {
        stack.pop();
        if (range.getStartOffset() >= startOffset && range.getEndOffset() <= endOffset && !(element instanceof PsiFile)) result.add(element);
        continue;
      }
      expanded.push(true);
      List<PsiElement> children = new ArrayList<>();
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
      for (int i = children.size() - 1; i >= 0; i--) {
        stack.push(children.get(i));
        expanded.push(false);
      }
    }
    return result;
  }
}
