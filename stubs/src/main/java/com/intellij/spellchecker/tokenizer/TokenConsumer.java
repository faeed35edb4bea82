// Stand-in for the host: receives the pieces of text the tokenizers find in elements.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.Splitter;

import org.jetbrains.annotations.NotNull;

public abstract class TokenConsumer {
  /**
   * A piece of text of the element: offset is where text starts in the element, rangeToCheck the part of text
   * to check, useRename whether a typo can be fixed by renaming the element.
   */
  public abstract void consumeToken(@NotNull PsiElement element, @NotNull String text, boolean useRename, int offset,
                                    @NotNull TextRange rangeToCheck, @NotNull Splitter splitter);
}
