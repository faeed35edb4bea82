// Stand-in for the host: EditorHighlighter, the highlighted tokens of an editor's document.
package com.intellij.openapi.editor.highlighter;

import org.jetbrains.annotations.NotNull;

public interface EditorHighlighter {
  /** An iterator placed at the token that holds {@code startOffset}. */
  @NotNull HighlighterIterator createIterator(int startOffset);
}
