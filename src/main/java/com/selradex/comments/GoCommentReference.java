/*
 * Base for references that point into a range of a comment's text, created as soft references, so
 * an unresolved one is not reported as an error.
 */
package com.selradex.comments;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;

public abstract class GoCommentReference extends PsiReferenceBase<PsiComment> {
  public GoCommentReference(@NotNull PsiComment element, TextRange rangeInElement) {
    super(element, rangeInElement, true);
  }
}
