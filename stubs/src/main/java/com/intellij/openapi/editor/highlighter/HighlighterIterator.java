// Stand-in for the host: HighlighterIterator, walks the highlighted tokens of a document.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface HighlighterIterator {
  int getStart();

  int getEnd();

  IElementType getTokenType();

  void advance();

  void retreat();

  boolean atEnd();

  @NotNull Document getDocument();
}
