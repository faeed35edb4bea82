/*
 * Splits comment text into tokens, advancing a mutable offset. One whitespace character becomes
 * SPACE, a longest run of Go identifier characters becomes WORD, and any other single character
 * becomes PUNCTUATION. Callers may read the offset and reset it with setOffset to look ahead and
 * rewind.
 */
package com.selradex.comments;

import com.selradex.util.GoUtil;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoCommentLexer {
  private final String myText;
  private int myOffset;

  GoCommentLexer(@NotNull String text) {
    myText = text;
  }

  int getOffset() {
    return myOffset;
  }

  void setOffset(int offset) {
    myOffset = offset;
  }

  @Nullable
  GoCommentToken getNext() {
    // Null marks end of input once the offset reaches the text length.
    if (myOffset >= myText.length()) return null;
    int start = myOffset;
    char c = myText.charAt(start);
    myOffset++;
    if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
      return new GoCommentToken(GoCommentTokenType.SPACE, new TextRange(start, myOffset));
    }
    if (GoUtil.isValidGoIdentifierCharacter(c)) {
      // For "foo.bar" from offset 0 this loop yields WORD [0,3); the next call then gives
      // PUNCTUATION [3,4).
      while (myOffset < myText.length() && GoUtil.isValidGoIdentifierCharacter(myText.charAt(myOffset))) {
        myOffset++;
      }
      return new GoCommentToken(GoCommentTokenType.WORD, new TextRange(start, myOffset));
    }
    return new GoCommentToken(GoCommentTokenType.PUNCTUATION, new TextRange(start, myOffset));
  }
}
