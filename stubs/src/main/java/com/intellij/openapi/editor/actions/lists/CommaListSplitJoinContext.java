// Stand-in for the host: CommaListSplitJoinContext, splits and joins lists whose elements are separated by commas.
package com.intellij.openapi.editor.actions.lists;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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

  /** Offered when there is something to change; never when anything but intermediate elements stands between two elements. */
  @Override
  public boolean isAvailable(@NotNull ListWithElements data, @NotNull JoinOrSplit mode) {
    return !getReplacements(data, mode).isEmpty();
  }

  /**
   * Splitting adds a line break before each element that shares a line with the one before it, and before the first
   * element and after the last one where {@link #needHeadBreak} / {@link #needTailBreak} ask for it; joining turns the
   * breaks between elements into one space and removes those before the first and after the last that are not asked
   * for. The comma after the last element is added or removed as {@link #getTrailingComma} says.
   */
  @Override
  public @NotNull List<Pair<TextRange, String>> getReplacements(@NotNull ListWithElements data, @NotNull JoinOrSplit mode) {
    List<Pair<TextRange, String>> result = new ArrayList<>();
    List<? extends PsiElement> elements = data.getElements();
    if (elements.isEmpty()) return result;
    boolean split = mode == JoinOrSplit.SPLIT;
    PsiElement first = elements.get(0);
    if (split && needHeadBreak(data, first, mode)) addBreak(result, first.getPrevSibling(), first.getTextRange().getStartOffset());
    if (!split && !needHeadBreak(data, first, mode)) removeBreak(result, first.getPrevSibling(), "");
    for (int i = 0; i + 1 < elements.size(); i++) {
      PsiElement next = elements.get(i + 1);
      for (PsiElement e = elements.get(i).getNextSibling(); e != next; e = e.getNextSibling()) {
        if (e == null || !isValidIntermediateElement(data, e)) return new ArrayList<>();
        if (!split) removeBreak(result, e, e.getNextSibling() == next ? " " : "");
      }
      if (split && nextBreak(data, elements.get(i)) == null) addBreak(result, next.getPrevSibling(), next.getTextRange().getStartOffset());
    }
    PsiElement last = elements.get(elements.size() - 1);
    PsiElement comma = null;
    PsiElement end = last;
    for (PsiElement e = last.getNextSibling(); e != null && isValidIntermediateElement(data, e); e = e.getNextSibling()) {
      if (comma == null && isComma(e)) comma = e;
      if (!split && !needTailBreak(data, last, mode)) removeBreak(result, e, "");
      end = e;
    }
    TrailingComma trailingComma = getTrailingComma(data, mode, last);
    if (trailingComma == TrailingComma.ADD_IF_NOT_EXISTS && comma == null) {
      result.add(Pair.create(TextRange.from(last.getTextRange().getEndOffset(), 0), ","));
    }
    if (trailingComma == TrailingComma.REMOVE_IF_EXISTS && comma != null) result.add(Pair.create(comma.getTextRange(), ""));
    if (split && needTailBreak(data, last, mode) && nextBreak(data, last) == null) addBreak(result, end, end.getTextRange().getEndOffset());
    // in text order; edits at one offset keep the order they were made in
    result.sort(Comparator.comparingInt(r -> r.first.getStartOffset()));
    return result;
  }

  /** A line break in place of the white space, or at the offset if there is none; nothing if the white space holds one. */
  private static void addBreak(@NotNull List<Pair<TextRange, String>> result, @Nullable PsiElement space, int offset) {
    if (!(space instanceof PsiWhiteSpace)) result.add(Pair.create(TextRange.from(offset, 0), "\n"));
    else if (!space.getText().contains("\n")) result.add(Pair.create(space.getTextRange(), "\n"));
  }

  /** The replacement in place of white space that holds a line break. */
  private static void removeBreak(@NotNull List<Pair<TextRange, String>> result, @Nullable PsiElement space, @NotNull String replacement) {
    if (space instanceof PsiWhiteSpace && space.getText().contains("\n")) result.add(Pair.create(space.getTextRange(), replacement));
  }
}
