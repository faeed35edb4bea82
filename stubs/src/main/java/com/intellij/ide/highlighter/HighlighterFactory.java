// Stand-in for the host: HighlighterFactory, makes editor highlighters from syntax highlighters.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import org.jetbrains.annotations.NotNull;

public final class HighlighterFactory {
  private HighlighterFactory() {
  }

  /** A highlighter for an editor; it is only walked when an editor shows a document, which needs a screen. */
  public static @NotNull EditorHighlighter createHighlighter(@NotNull SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
    return new EditorHighlighter() {
      @Override
      public @NotNull HighlighterIterator createIterator(int startOffset) {
        throw new UnsupportedOperationException("Editor highlighting needs an editor");
      }
    };
  }
}
