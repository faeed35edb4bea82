// Stand-in for the host: CommaListSplitJoinContext, splits and joins lists whose elements are separated by commas.
package com.intellij.openapi.editor.actions.lists;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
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
}
