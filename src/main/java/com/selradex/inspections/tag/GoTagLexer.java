/*
 * Splits struct tag text into tokens for completion and other tag handling. Runs of spaces become
 * SPACE tokens; a key followed by a colon and a Go string literal becomes KEY, COLON and VALUE
 * tokens, the last two queued in myPendingTokens and handed out by later advance calls. GoLexer
 * finds where the quoted value ends. Anything else turns the whole rest of the buffer into one
 * TEXT token, so `json:"a" bad` gives KEY, COLON, VALUE, SPACE, TEXT, and json:x gives a single
 * TEXT. The state passed to start is only stored and returned.
 */
package com.selradex.inspections.tag;

import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagLexer extends LexerBase {
  private final GoLexer myGoLexer;

  private CharSequence myBuffer;
  private int myOffset;
  private int myEndOffset;
  private int myState;

  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myToken;

  // Colon and value tokens queued after a key has been recognized
  private final PendingToken[] myPendingTokens = new PendingToken[2];
  /**
   * An index equal to the array length means the queue is empty.
   */
  private int myNextPendingTokenIndex = myPendingTokens.length;

  public GoTagLexer() {
    myGoLexer = new GoLexer();
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myOffset = startOffset;
    myEndOffset = endOffset;
    myState = initialState;
    // Clears any queue left from a previous run before lexing the first token.
    myNextPendingTokenIndex = myPendingTokens.length;
    advance();
  }

  @Override
  public void advance() {
    // Once the end is reached, the token type becomes null, ending iteration.
    if (myOffset >= myEndOffset) {
      myToken = null;
    }
    else if (myNextPendingTokenIndex < myPendingTokens.length) {
      PendingToken token = myPendingTokens[myNextPendingTokenIndex];
      myTokenStart = token.myStart;
      myTokenEnd = token.myEnd;
      myToken = token.myToken;
      myOffset = myTokenEnd;
      myNextPendingTokenIndex++;
    }
    else {
      int c = charAt(myOffset);
      if (c == ' ') {
        consumeSpace();
      }
      else {
        int keyEnd = findKeyEndOffset(myOffset);
        // The key must be non-empty and directly followed by a colon and a double quote; charAt
        // returns -1 past the end, so short input fails the test instead of throwing.
        if (keyEnd > myOffset && charAt(keyEnd) == ':' && charAt(keyEnd + 1) == '"') {
          int keyStart = myOffset;
          int stringStart = keyEnd + 1;
          // GoLexer starts at the opening quote, so its first token is the quoted value.
          myGoLexer.start(myBuffer, stringStart, myEndOffset);
          IElementType type = myGoLexer.getTokenType();
          int stringEnd = myGoLexer.getTokenEnd();

          // The value counts only when it is a string token ending in a double quote, so an
          // unterminated value falls through to TEXT.
          if (type == GoTypes.STRING && stringEnd > stringStart && charAt(stringEnd - 1) == '"') {
            myTokenStart = keyStart;
            myTokenEnd = keyEnd;
            myToken = GoTagToken.KEY;
            myOffset = myTokenEnd;

            myPendingTokens[0] = new PendingToken(keyEnd, stringStart, GoTagToken.COLON);
            myPendingTokens[1] = new PendingToken(stringStart, stringEnd, GoTagToken.VALUE);
            myNextPendingTokenIndex = 0;
            return;
          }
        }
        myTokenStart = myOffset;
        myTokenEnd = myEndOffset;
        myToken = GoTagToken.TEXT;
        myOffset = myEndOffset;
      }
    }
  }

  private int findKeyEndOffset(int startOffset) {
    int i = startOffset;
    while (i < myEndOffset && isValidKeyCharacter(myBuffer.charAt(i))) i++;
    return i;
  }

  private static boolean isValidKeyCharacter(char c) {
    // Space, control characters, colon, double quote and DEL cannot be part of a key.
    return c > ' ' && c != ':' && c != '"' && c != 0x7F;
  }

  private void consumeSpace() {
    int offset = myOffset + 1;
    while (offset < myEndOffset && myBuffer.charAt(offset) == ' ') offset++;

    myTokenStart = myOffset;
    myTokenEnd = offset;
    myToken = GoTagToken.SPACE;
    myOffset = myTokenEnd;
  }

  @Override
  public int getState() {
    return myState;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myToken;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEndOffset;
  }

  /**
   * Returns -1 at or past the end of the lexed range.
   */
  private int charAt(int offset) {
    return offset < myEndOffset ? myBuffer.charAt(offset) : -1;
  }

  private static final class PendingToken {
    private final int myStart;
    private final int myEnd;
    private final GoTagToken myToken;

    private PendingToken(int start, int end, GoTagToken token) {
      myStart = start;
      myEnd = end;
      myToken = token;
    }
  }
}
