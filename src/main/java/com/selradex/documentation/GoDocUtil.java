/*
 * Finds the declaration a comment documents by scanning the comment's siblings, first backward
 * along its own line, then forward through an unbroken block of line-leading comments. The
 * two-argument form also reports the last comment visited, telling a caller where the comment
 * block ends.
 */
package com.selradex.documentation;

import com.selradex.formatter.GoFormatterUtil;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoDocUtil {
  @Nullable
  public static PsiElement findCommentedElement(@Nullable PsiComment comment) {
    return findCommentedElement(comment, Ref.create());
  }

  @Nullable
  public static PsiElement findCommentedElement(@Nullable PsiComment comment, @NotNull Ref<PsiComment> lastVisitedComment) {
    if (comment == null) return null;
    // Starts as the given comment; only the forward pass moves it, to each line-leading comment it
    // skips.
    lastVisitedComment.set(comment);
    PsiElement element = comment;
    // Backward scan handles a trailing comment: it passes other comments and same-line tokens and
    // stops at the first line break.
    while ((element = element.getPrevSibling()) != null) {
      if (isCommentedElement(element)) {
        return element;
      }
      if (element instanceof PsiComment) {
        continue;
      }
      else if (element instanceof PsiWhiteSpace && element.getText().contains("\n")) {
        break;
      }
    }

    element = comment;
    while ((element = element.getNextSibling()) != null) {
      if (isCommentedElement(element)) {
        return element;
      }
      else if (element instanceof PsiComment && GoFormatterUtil.isFirstElementOnLine(element)) {
        lastVisitedComment.set((PsiComment)element);
        continue;
      }
      else if (element instanceof PsiWhiteSpace && !element.getText().contains("\n\n")) {
        continue;
      }
      break;
    }
    return null;
  }

  /**
   * Element kinds a doc comment can attach to.
   */
  private static boolean isCommentedElement(@NotNull PsiElement element) {
    return element instanceof GoNamedElement ||
           element instanceof GoTopLevelDeclaration ||
           element instanceof GoVarOrConstSpec ||
           element instanceof GoFieldDeclaration ||
           element instanceof GoPackageClause;
  }
}
