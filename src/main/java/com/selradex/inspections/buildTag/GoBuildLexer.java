/*
 * Splits a build expression into tokens one at a time. Each advance() looks at the character at
 * myOffset, chooses a token kind and sets the token's range through the base class's consume
 * methods.
 */
package com.selradex.inspections.buildTag;

import com.intellij.psi.TokenType;

/**
 * Tokens of a //go:build expression: tags, "!", "&&", "||", parentheses and blanks. A lone '&' or
 * '|' and any other character become one-character BAD_CHARACTER tokens.
 */
public class GoBuildLexer extends GoBaseBuildLexer {
  @Override
  public void advance() {
    // An empty range leaves the token null right after start(), since start() calls advance()
    // once.
    if (myOffset >= myEndOffset) {
      myToken = null;
      return;
    }
    int c = charAt(myOffset);
    switch (c) {
      case ' ':
      case '\t':
        consumeSpace(TokenType.WHITE_SPACE);
        break;
      case '(':
        consumeToken(myOffset, myOffset + 1, GoBuildToken.LPAREN);
        break;
      case ')':
        consumeToken(myOffset, myOffset + 1, GoBuildToken.RPAREN);
        break;
      case '!':
        consumeToken(myOffset, myOffset + 1, GoBuildToken.NOT);
        break;
      // "&&" becomes one AND token of length 2. In "a&b", the lone '&' becomes BAD_CHARACTER and
      // "b" is then read as a separate tag.
      case '&':
        consumePair('&', GoBuildToken.AND);
        break;
      case '|':
        consumePair('|', GoBuildToken.OR);
        break;
      default:
        // A run such as "linux" or "go1.18" is a single TAG token. Any other character, a newline
        // for instance, yields a bad character of width 1.
        if (isValidTagChar(c)) consumeTag(GoBuildToken.TAG);
        else consumeToken(myOffset, myOffset + 1, TokenType.BAD_CHARACTER);
        break;
    }
  }

  private void consumePair(char c, GoBuildToken type) {
    // charAt returns -1 past the end, so an '&' or '|' at the very end becomes a bad character
    // instead of reading out of range.
    if (charAt(myOffset + 1) == c) consumeToken(myOffset, myOffset + 2, type);
    else consumeToken(myOffset, myOffset + 1, TokenType.BAD_CHARACTER);
  }
}
