// Stand-in for the host: whether two pieces of code are the same, ignoring white space and comments.
package com.intellij.codeInsight;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() {
  }

  /** Same element types all the way down and the same text in the leaves; white space and comments do not count. */
  public static boolean areElementsEquivalent(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    if (element1 == element2) return true;
    ASTNode node1 = element1.getNode();
    ASTNode node2 = element2.getNode();
    if (node1 == null || node2 == null || node1.getElementType() != node2.getElementType()) return false;
    List<PsiElement> children1 = significantChildren(element1);
    List<PsiElement> children2 = significantChildren(element2);
    if (children1.isEmpty() && children2.isEmpty()) return Objects.equals(element1.getText(), element2.getText());
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areElementsEquivalent(children1.get(i), children2.get(i))) return false;
    }
    return true;
  }

  private static List<PsiElement> significantChildren(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiWhiteSpace) && !(child instanceof PsiComment)) result.add(child);
    }
    return result;
  }
}
