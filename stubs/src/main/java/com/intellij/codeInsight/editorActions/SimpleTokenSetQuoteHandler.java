// Stand-in for the host: a quote handler for literals that are single tokens of the given types.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class SimpleTokenSetQuoteHandler implements QuoteHandler {
  protected final TokenSet myLiteralTokenSet;

  public SimpleTokenSetQuoteHandler(IElementType @NotNull ... literalTokens) {
    myLiteralTokenSet = TokenSet.create(literalTokens);
  }

  /** The quote ends a literal token that is more than the quote itself. */
  @Override
  public boolean isClosingQuote(HighlighterIterator iterator, int offset) {
    if (!myLiteralTokenSet.contains(iterator.getTokenType())) return false;
    int start = iterator.getStart();
    int end = iterator.getEnd();
    return end - start >= 1 && offset == end - 1;
  }

  /** The quote starts a literal token. */
  @Override
  public boolean isOpeningQuote(HighlighterIterator iterator, int offset) {
    return myLiteralTokenSet.contains(iterator.getTokenType()) && offset == iterator.getStart();
  }

  @Override
  public boolean hasNonClosedLiteral(Editor editor, HighlighterIterator iterator, int offset) {
    return true;
  }
}
