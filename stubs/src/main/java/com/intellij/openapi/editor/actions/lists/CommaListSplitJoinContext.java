// Stand-in for the host: CommaListSplitJoinContext, splits and joins lists whose elements are separated by commas.
package com.intellij.openapi.editor.actions.lists;

import java.util.ArrayList;
import java.util.List;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splitting puts a line break after each comma (and, if asked, after the opening and before the
 * closing bracket); joining puts one space after each comma and removes those breaks.
 */
public abstract class CommaListSplitJoinContext implements ListSplitJoinContext {
  protected <T extends PsiElement> @Nullable T getList(@NotNull PsiElement context, @NotNull Class<T> listClass) {
    return PsiTreeUtil.getParentOfType(context, listClass, false);
  }

  /** Whether the element may stand between two list elements (white space, a comment, a comma). */
  protected boolean isValidIntermediateElement(@NotNull ListWithElements data, @NotNull PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment || isComma(element);
  }

  protected boolean isComma(@NotNull PsiElement element) {
    return ",".equals(element.getText());
  }

  protected boolean needHeadBreak(@NotNull ListWithElements data, @NotNull PsiElement firstElement, @NotNull JoinOrSplit mode) {
    return false;
  }

  protected boolean needTailBreak(@NotNull ListWithElements data, @NotNull PsiElement lastElement, @NotNull JoinOrSplit mode) {
    return false;
  }

  protected @NotNull TrailingComma getTrailingComma(@NotNull ListWithElements data, @NotNull JoinOrSplit mode,
                                                    @NotNull PsiElement lastElement) {
    return TrailingComma.IGNORE;
  }

  /** The white space with a line break among the intermediate elements after {@code element}, or null. */
  protected @Nullable PsiElement nextBreak(@NotNull ListWithElements data, @NotNull PsiElement element) {
    for (PsiElement e = element.getNextSibling(); e != null && isValidIntermediateElement(data, e); e = e.getNextSibling()) {
      if (e instanceof PsiWhiteSpace && e.getText().contains("\n")) return e;
    }
    return null;
  }

  /** The white space with a line break among the intermediate elements before {@code element}, or null. */
  protected @Nullable PsiElement prevBreak(@NotNull ListWithElements data, @NotNull PsiElement element) {
    for (PsiElement e = element.getPrevSibling(); e != null && isValidIntermediateElement(data, e); e = e.getPrevSibling()) {
      if (e instanceof PsiWhiteSpace && e.getText().contains("\n")) return e;
    }
    return null;
  }

  @Override
  public boolean isSplitAvailable(@NotNull ListWithElements data) {
    List<? extends PsiElement> elements = data.getElements();
    if (elements.size() < 2) return false;
    for (int i = 1; i < elements.size(); i++) {
      if (prevBreak(data, elements.get(i)) == null) return true;
    }
    return false;
  }

  @Override
  public boolean isJoinAvailable(@NotNull ListWithElements data) {
    List<? extends PsiElement> elements = data.getElements();
    if (elements.isEmpty()) return false;
    for (PsiElement element : elements) {
      if (prevBreak(data, element) != null || nextBreak(data, element) != null) return true;
    }
    return false;
  }

  @Override
  public @NotNull List<Pair<TextRange, String>> reformatRange(@NotNull PsiFile file, @NotNull ListWithElements data,
                                                              @NotNull JoinOrSplit mode) {
    List<Pair<TextRange, String>> result = new ArrayList<>();
    List<? extends PsiElement> elements = data.getElements();
    if (elements.isEmpty()) return result;
    String separatorGap = mode == JoinOrSplit.SPLIT ? "\n" : " ";
    PsiElement first = elements.get(0);
    PsiElement last = elements.get(elements.size() - 1);

    String head = needHeadBreak(data, first, mode) ? "\n" : mode == JoinOrSplit.JOIN ? "" : null;
    TextRange headGap = gapBefore(first);
    if (head != null && headGap != null) result.add(Pair.create(headGap, head));

    for (int i = 1; i < elements.size(); i++) {
      TextRange gap = gapBefore(elements.get(i));
      if (gap != null) result.add(Pair.create(gap, separatorGap));
    }

    PsiElement trailingComma = commaAfter(data, last);
    TrailingComma commaMode = getTrailingComma(data, mode, last);
    boolean hasComma = trailingComma != null && commaMode != TrailingComma.REMOVE_IF_EXISTS
                       || trailingComma == null && commaMode == TrailingComma.ADD_IF_NOT_EXISTS;
    PsiElement afterLast = trailingComma != null ? trailingComma : last;
    String tail = needTailBreak(data, last, mode) ? "\n" : mode == JoinOrSplit.JOIN ? "" : null;
    TextRange tailGap = gapAfter(afterLast);
    int lastEnd = last.getTextRange().getEndOffset();
    int tailStart = tailGap != null ? tailGap.getStartOffset() : afterLast.getTextRange().getEndOffset();
    int tailEnd = tailGap != null ? tailGap.getEndOffset() : tailStart;
    String tailText = tail != null && tailGap != null ? tail : tailGap != null ? tailGap.substring(file.getText())
                                                                               : file.getText().substring(tailStart, tailEnd);
    // The trailing comma and the gap after it are replaced together, so the replacements do not overlap.
    if (hasComma != (trailingComma != null) || tail != null && tailGap != null) {
      result.add(Pair.create(new TextRange(lastEnd, tailEnd), (hasComma ? "," : "") + tailText));
    }
    return result;
  }

  private @Nullable PsiElement commaAfter(@NotNull ListWithElements data, @NotNull PsiElement element) {
    for (PsiElement e = element.getNextSibling(); e != null && isValidIntermediateElement(data, e); e = e.getNextSibling()) {
      if (isComma(e)) return e;
    }
    return null;
  }

  /** The white space right before the element (empty when there is none), or null after a comment. */
  private static @Nullable TextRange gapBefore(@NotNull PsiElement element) {
    PsiElement prev = element.getPrevSibling();
    if (prev instanceof PsiWhiteSpace) return prev.getPrevSibling() instanceof PsiComment ? null : prev.getTextRange();
    if (prev instanceof PsiComment) return null;
    int start = element.getTextRange().getStartOffset();
    return new TextRange(start, start);
  }

  /** The white space right after the element (empty when there is none), or null before a comment. */
  private static @Nullable TextRange gapAfter(@NotNull PsiElement element) {
    PsiElement next = element.getNextSibling();
    if (next instanceof PsiWhiteSpace) return next.getNextSibling() instanceof PsiComment ? null : next.getTextRange();
    if (next instanceof PsiComment) return null;
    int end = element.getTextRange().getEndOffset();
    return new TextRange(end, end);
  }
}
