// Stand-in for the host: tells the editor where string literals start and end, for typing quotes.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;

public interface QuoteHandler {
  boolean isClosingQuote(HighlighterIterator iterator, int offset);

  boolean isOpeningQuote(HighlighterIterator iterator, int offset);

  boolean hasNonClosedLiteral(Editor editor, HighlighterIterator iterator, int offset);
}
