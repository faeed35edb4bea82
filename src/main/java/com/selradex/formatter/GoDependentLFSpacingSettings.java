/*
 * Describes one line-break rule that applies after an opening token or before a closing token
 * inside a matching parent construct. Each instance pairs a parent test with an open/close token
 * pair and two flags. getSpacing answers for one pair of adjacent tokens, returning IntelliJ
 * dependent line-feed spacing tied to the parent's whole text, or null when the rule does not
 * apply.
 */
package com.selradex.formatter;

import com.intellij.formatting.Spacing;
import com.intellij.formatting.WrapType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoDependentLFSpacingSettings {

  private final Predicate<? super PsiElement> myParentPredicate;

  private final IElementType myOpenToken;
  private final IElementType myCloseToken;
  private final boolean myNewlineAfterOpenToken;
  private final boolean myNewlineBeforeCloseToken;

  private final WrapType myWrap;

  GoDependentLFSpacingSettings(@NotNull Class<? extends PsiElement> parentType,
                               @NotNull IElementType openToken,
                               @NotNull IElementType closeToken,
                               @NotNull WrapType wrap,
                               boolean newlineAfterOpenToken,
                               boolean newlineBeforeCloseToken) {
    // Wraps the class test in a predicate, so a parent matches when it is an instance of
    // parentType or of a subclass.
    this((Predicate<PsiElement>)element -> parentType.isInstance(element),
         openToken, closeToken, wrap, newlineAfterOpenToken, newlineBeforeCloseToken);
  }

  GoDependentLFSpacingSettings(@NotNull Predicate<? super PsiElement> parentPredicate,
                               @NotNull IElementType openToken,
                               @NotNull IElementType closeToken,
                               @NotNull WrapType wrap,
                               boolean newlineAfterOpenToken,
                               boolean newlineBeforeCloseToken) {
    myParentPredicate = parentPredicate;
    myOpenToken = openToken;
    myCloseToken = closeToken;
    myNewlineAfterOpenToken = newlineAfterOpenToken;
    myNewlineBeforeCloseToken = newlineBeforeCloseToken;
    myWrap = wrap;
  }

  @Nullable
  Spacing getSpacing(@Nullable PsiElement parent, @NotNull IElementType type1, @NotNull IElementType type2) {
    // Applies only when wrapping is not NONE, the parent passes the predicate, and either the left
    // token is the open token with myNewlineAfterOpenToken set or the right token is the close
    // token with myNewlineBeforeCloseToken set; myWrap is used only in this check.
    if (myWrap != WrapType.NONE &&
        parent != null &&
        myParentPredicate.test(parent) &&
        ((type1 == myOpenToken && myNewlineAfterOpenToken) || (type2 == myCloseToken && myNewlineBeforeCloseToken))) {
      int dependencyRegionStart;
      int dependencyRegionEnd;
      PsiElement firstChild = parent.getFirstChild();
      PsiElement lastChild = parent.getLastChild();
      // A parent with no first or last child has no region to depend on, so no spacing is
      // returned.
      if (firstChild != null && lastChild != null) {
        dependencyRegionStart = firstChild.getTextRange().getStartOffset();
        dependencyRegionEnd = lastChild.getTextRange().getEndOffset();
      }
      else {
        return null;
      }
      // Zero spaces on either side, existing line breaks kept, and at most one blank line. The
      // line feed depends on the region from the first to the last child; for example, children
      // spanning offsets 5..20 give the region 5..20.
      return Spacing.createDependentLFSpacing(0, 0,
                                              TextRange.create(dependencyRegionStart, dependencyRegionEnd), 
                                              true, 1);
    }
    return null;
  }
}
