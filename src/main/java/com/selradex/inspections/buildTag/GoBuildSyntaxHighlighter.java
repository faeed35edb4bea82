/*
 * Colors build-constraint text in the editor: a fresh GoBuildLexer splits it into tokens, and
 * getTokenHighlights picks one of three shared attribute arrays for each token type.
 */
package com.selradex.inspections.buildTag;

import com.selradex.highlighting.GoSyntaxHighlightingColors;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoBuildSyntaxHighlighter extends SyntaxHighlighterBase {
  private static final TextAttributesKey[] TAG_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_BUILD_TAG};
  private static final TextAttributesKey[] PAREN_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_BUILD_PAREN};
  private static final TextAttributesKey[] OPERATOR_ATTRIBUTES = {GoSyntaxHighlightingColors.GO_BUILD_OPERATOR};

  @Override
  @NotNull
  public Lexer getHighlightingLexer() {
    return new GoBuildLexer();
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // Only tags and parentheses are singled out; every other token type, not just the operators,
    // falls through to operator coloring.
    if (tokenType == GoBuildToken.TAG) return TAG_ATTRIBUTES;
    else if (tokenType == GoBuildToken.LPAREN || tokenType == GoBuildToken.RPAREN) return PAREN_ATTRIBUTES;
    else return OPERATOR_ATTRIBUTES;
  }
}
