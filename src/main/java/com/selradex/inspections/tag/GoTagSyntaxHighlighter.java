/*
 * Colors tag text in the editor by re-lexing it with the tag lexer and mapping each token type to
 * one color key. KEY, COLON and VALUE each get their own key, and any other token falls back to
 * the plain text key.
 */
package com.selradex.inspections.tag;

import com.selradex.highlighting.GoSyntaxHighlightingColors;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoTagSyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * Each color is kept in a static one-element array, so every call returns the same array instead
   * of allocating a new one.
   */
  private static final TextAttributesKey[] KEY_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_TAG_KEY};
  private static final TextAttributesKey[] COLON_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_TAG_COLON};
  private static final TextAttributesKey[] VALUE_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_TAG_VALUE};
  private static final TextAttributesKey[] TEXT_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_TAG_TEXT};
  
  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new GoTagLexer();
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    if (tokenType == GoTagToken.KEY) {
      return KEY_ATTRIBUTES;
    }
    if (tokenType == GoTagToken.COLON) {
      return COLON_ATTRIBUTES;
    }
    if (tokenType == GoTagToken.VALUE) {
      return VALUE_ATTRIBUTES;
    }
    // SPACE, TEXT and any other token type end here and share the text color.
    return TEXT_ATTRIBUTES;
  }
}
