package com.selradex.comments;

import com.selradex.documentation.GoDocUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single word of a doc comment that names a declaration visible from the commented element, such
 * as a parameter or a type of the package.
 */
public class GoCommentWordReference extends GoCommentReference {
  public GoCommentWordReference(@NotNull PsiComment element, @NotNull TextRange rangeInElement) {
    super(element, rangeInElement);
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    PsiComment comment = getElement();
    GoCommentReferenceResolver resolver = GoCommentReferenceResolver.getResolver(comment.getContainingFile());
    if (resolver == null) return null;
    PsiElement commentedElement = GoDocUtil.findCommentedElement(comment);
    return resolver.resolveWord(commentedElement, getRangeInElement().substring(comment.getText()));
  }
}
