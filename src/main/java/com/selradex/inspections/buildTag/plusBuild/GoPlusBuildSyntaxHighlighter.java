/*
 * Colors plus-build text by running the same lexer the parser uses and mapping each token type to
 * a color key. Tags get the build-tag color and negation and commas get the operator color.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.selradex.highlighting.GoSyntaxHighlightingColors;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildSyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * The key arrays are built once and shared, since the same arrays are returned for every token.
   */
  private static final TextAttributesKey[] TAG_ATTRIBUTES = new TextAttributesKey[]{GoSyntaxHighlightingColors.GO_BUILD_TAG};
  private static final TextAttributesKey[] OPERATOR_ATTRIBUTES = new TextAttributesKey[]{GoSyntaxHighlightingColors.GO_BUILD_OPERATOR};
  
  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new GoPlusBuildLexer();
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    if (tokenType == GoPlusBuildToken.TAG) {
      return TAG_ATTRIBUTES;
    }
    else if (tokenType == GoPlusBuildToken.NOT || tokenType == GoPlusBuildToken.COMMA) {
      return OPERATOR_ATTRIBUTES;
    }
    // SPACE and any other token type fall through here and get no coloring.
    return TextAttributesKey.EMPTY_ARRAY;
  }
}
