// Stand-in for the host: CustomFileHighlighter, highlights a user-defined file type from its syntax table.
package com.intellij.ide.highlighter.custom;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class CustomFileHighlighter extends SyntaxHighlighterBase {
  private final SyntaxTable myTable;

  public CustomFileHighlighter(@NotNull SyntaxTable table) {
    myTable = table;
  }

  /** No user-defined file types are registered here, so there is no table-driven lexer. */
  @Override
  public @NotNull Lexer getHighlightingLexer() {
    throw new UnsupportedOperationException("Highlighting of user-defined file types is not available");
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    return new TextAttributesKey[0];
  }
}
