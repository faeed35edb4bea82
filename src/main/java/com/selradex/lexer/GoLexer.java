/*
 * Tokenizes Go source by wrapping the generated flex lexer and merging adjacent comment or
 * whitespace tokens of the same type into one token.
 */
package com.selradex.lexer;

import com.selradex.GoParserDefinition;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

@SuppressWarnings("Duplicates")
public class GoLexer extends MergingLexerAdapter {
  public GoLexer() {
    super(new FlexAdapter(new _GoLexer()), TokenSet.orSet(new TokenSet[]{GoParserDefinition.Lazy.COMMENTS, GoParserDefinition.Lazy.WHITESPACES}));
  }
}
