/*
 * Supplies editor highlighting for time layouts: GoTimeLexer splits the text into tokens, and each
 * token type maps to one attribute key, with TEXT shown in the unused-element style and every
 * other token shown as a keyword.
 */
package com.selradex.inspections.time;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoTimeSyntaxHighlighter extends SyntaxHighlighterBase {
  private static final TextAttributesKey[] TEXT_ATTRIBUTES = new TextAttributesKey[]{CodeInsightColors.NOT_USED_ELEMENT_ATTRIBUTES};
  private static final TextAttributesKey[] PLACEHOLDER_ATTRIBUTES = new TextAttributesKey[]{DefaultLanguageHighlighterColors.KEYWORD};

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new GoTimeLexer();
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // Any token type other than TEXT, including null or a type from another language, gets the
    // keyword attributes.
    TextAttributesKey[] keys = tokenType == GoTimeToken.TEXT ? TEXT_ATTRIBUTES : PLACEHOLDER_ATTRIBUTES;
    return keys;
  }
}
