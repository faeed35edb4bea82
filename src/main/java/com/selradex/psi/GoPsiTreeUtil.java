package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.PsiComment;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree walks over Go PSI.
 */
public final class GoPsiTreeUtil {
  private GoPsiTreeUtil() {
  }

  /**
   * A traverser that does not descend into Go elements that say so (see
   * {@link GoCompositeElement#shouldGoDeeper()}); the elements themselves are still visited.
   */
  @NotNull
  public static SyntaxTraverser<PsiElement> goTraverser() {
    return SyntaxTraverser.psiTraverser().expand(e -> !(e instanceof GoCompositeElement) || ((GoCompositeElement)e).shouldGoDeeper());
  }

  /**
   * The number of levels of the tree below and including the element.
   */
  public static int getMaxDepth(@NotNull PsiElement element) {
    int max = 0;
    Deque<PsiElement> elements = new ArrayDeque<>();
    Deque<Integer> depths = new ArrayDeque<>();
    elements.push(element);
    depths.push(1);
    while (!elements.isEmpty()) {
      PsiElement e = elements.pop();
      int depth = depths.pop();
      max = Math.max(max, depth);
      for (PsiElement child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
        elements.push(child);
        depths.push(depth + 1);
      }
    }
    return max;
  }

  /**
   * The outermost elements lying wholly in the range, siblings under one parent, with the
   * whitespace and comments at the ends of the range left out.
   */
  @NotNull
  public static List<PsiElement> getTopLevelElementsInRange(@NotNull PsiFile file, int start, int end) {
    PsiElement first = file.findElementAt(start);
    PsiElement last = file.findElementAt(Math.max(start, end - 1));
    while (first instanceof PsiWhiteSpace || first instanceof PsiComment) {
      first = PsiTreeUtil.nextLeaf(first);
      if (first != null && first.getTextRange().getStartOffset() >= end) return new ArrayList<>();
    }
    while (last instanceof PsiWhiteSpace || last instanceof PsiComment) {
      last = PsiTreeUtil.prevLeaf(last);
      if (last != null && last.getTextRange().getEndOffset() <= start) return new ArrayList<>();
    }
    if (first == null || last == null) return new ArrayList<>();
    PsiElement parent = PsiTreeUtil.findCommonParent(Arrays.asList(first, last));
    if (parent == null) return new ArrayList<>();
    int from = first.getTextRange().getStartOffset();
    int to = last.getTextRange().getEndOffset();
    // When the common parent itself is exactly the selection, climb to it as a single element.
    while (parent.getParent() != null && !(parent instanceof PsiFile) &&
           parent.getTextRange().getStartOffset() == from && parent.getTextRange().getEndOffset() == to &&
           parent.getParent().getTextRange().getStartOffset() == from && parent.getParent().getTextRange().getEndOffset() == to) {
      parent = parent.getParent();
    }
    if (parent.getTextRange().getStartOffset() == from && parent.getTextRange().getEndOffset() == to && !(parent instanceof PsiFile)) {
      List<PsiElement> single = new ArrayList<>();
      single.add(parent);
      return single;
    }
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      int childStart = child.getTextRange().getStartOffset();
      int childEnd = child.getTextRange().getEndOffset();
      if (childStart >= from && childEnd <= to) {
        if (child instanceof PsiWhiteSpace && (result.isEmpty() || childEnd == to)) continue;
        result.add(child);
      }
      // a child that the range cuts: the range holds no whole elements
      else if (childStart < to && childEnd > from) return new ArrayList<>();
    }
    return result;
  }

  /**
   * The nearest ancestor meeting the condition, not looking past an ancestor of a stop class.
   */
  @Nullable
  @SafeVarargs
  public static PsiElement findFirstParent(@Nullable PsiElement element, boolean strict, @NotNull Predicate<? super PsiElement> condition,
                                           Class<? extends PsiElement> @NotNull ... stopAt) {
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (condition.test(e)) return e;
      if (isInstance(e, stopAt)) return null;
    }
    return null;
  }

  /**
   * The outermost ancestor meeting the condition, not looking past an ancestor of a stop class.
   */
  @Nullable
  @SafeVarargs
  public static PsiElement findTopmostParent(@Nullable PsiElement element, boolean strict, @NotNull Predicate<? super PsiElement> condition,
                                             Class<? extends PsiElement> @NotNull ... stopAt) {
    PsiElement result = null;
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (condition.test(e)) result = e;
      if (isInstance(e, stopAt)) break;
    }
    return result;
  }

  private static boolean isInstance(@NotNull PsiElement e, Class<? extends PsiElement> @NotNull [] classes) {
    for (Class<? extends PsiElement> aClass : classes) {
      if (aClass.isInstance(e)) return true;
    }
    return false;
  }
}
