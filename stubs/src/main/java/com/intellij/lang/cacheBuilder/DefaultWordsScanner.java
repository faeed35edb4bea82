// Stand-in for the host: a words scanner that lexes the text and takes identifiers, comments and
// literals by token type.
package com.intellij.lang.cacheBuilder;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class DefaultWordsScanner implements WordsScanner {
  private final Lexer myLexer;
  private final TokenSet myIdentifierTokenSet;
  private final TokenSet myCommentTokenSet;
  private final TokenSet myLiteralTokenSet;

  public DefaultWordsScanner(@NotNull Lexer lexer, @NotNull TokenSet identifierTokenSet, @NotNull TokenSet commentTokenSet,
                             @NotNull TokenSet literalTokenSet) {
    myLexer = lexer;
    myIdentifierTokenSet = identifierTokenSet;
    myCommentTokenSet = commentTokenSet;
    myLiteralTokenSet = literalTokenSet;
  }
}
