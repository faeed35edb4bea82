/*
 * Reference for one word of a dotted chain in a doc comment. It re-reads the whole chain from the
 * comment text, has the file's resolver walk it from the commented element, and keeps the result
 * at its own word index.
 */
package com.selradex.comments;

import com.selradex.documentation.GoDocUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One word of a dotted chain in a doc comment ({@code Type.Method}, {@code pkg.Name}); it resolves
 * through the whole chain and takes the element of its own word.
 */
public class GoCommentWordChainReference extends GoCommentReference {
  private final TextRange myChainRange;
  private final int myWordIndex;

  public GoCommentWordChainReference(@NotNull PsiComment element,
                                     @NotNull TextRange wordRangeInElement,
                                     @NotNull TextRange chainRangeInElement,
                                     int wordIndex) {
    super(element, wordRangeInElement);
    myChainRange = chainRangeInElement;
    myWordIndex = wordIndex;
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    PsiComment comment = getElement();
    GoCommentReferenceResolver resolver = GoCommentReferenceResolver.getResolver(comment.getContainingFile());
    if (resolver == null) return null;
    String text = comment.getText();
    // A stored range that runs past the end of the current text gives null instead of an exception
    // from substring.
    if (myChainRange.getEndOffset() > text.length()) return null;
    List<String> words = new ArrayList<>();
    // For example, "pkg.Type.Method" splits into three words, and word index 2 takes the third
    // resolved element.
    for (String word : myChainRange.substring(text).split("\\.")) {
      words.add(word);
    }
    List<PsiElement> elements = resolver.resolveWordChain(GoDocUtil.findCommentedElement(comment), words);
    // When fewer elements resolved than the index needs, the result is null.
    return myWordIndex < elements.size() ? elements.get(myWordIndex) : null;
  }
}
