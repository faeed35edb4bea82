package com.selradex.comments;

import com.intellij.openapi.util.TextRange;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A dotted run of words in a comment, such as {@code fmt.Println}; the word ranges are relative to
 * the start of the chain.
 */
public class GoWordChainCommentToken extends GoCommentToken {
  private final List<TextRange> myWordRanges;

  GoWordChainCommentToken(@NotNull TextRange range, @NotNull List<TextRange> wordRanges) {
    super(GoCommentTokenType.WORD_CHAIN, range);
    myWordRanges = wordRanges;
  }

  @NotNull
  public List<TextRange> getWordRanges() {
    return myWordRanges;
  }
}
