/*
 * Splits a plus-build expression into tokens. Spaces become SPACE, '!' becomes NOT, ',' becomes
 * COMMA, runs of valid tag characters become TAG, and any other single character becomes
 * BAD_CHARACTER.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.selradex.inspections.buildTag.GoBaseBuildLexer;
import com.intellij.psi.TokenType;

public class GoPlusBuildLexer extends GoBaseBuildLexer {
  @Override
  public void advance() {
    // Past the end the token becomes null, which the parser reads as end of input.
    if (myOffset >= myEndOffset) {
      myToken = null;
      return;
    }
    int c = charAt(myOffset);
    switch (c) {
      case ' ':
        consumeSpace(GoPlusBuildToken.SPACE);
        break;
      case '!':
        consumeToken(myOffset, myOffset + 1, GoPlusBuildToken.NOT);
        break;
      case ',':
        consumeToken(myOffset, myOffset + 1, GoPlusBuildToken.COMMA);
        break;
      default:
        if (isValidTagChar(c)) {
          consumeTag(GoPlusBuildToken.TAG);
        }
        else {
          consumeToken(myOffset, myOffset + 1, TokenType.BAD_CHARACTER);
        }
        break;
    }
  }
}
