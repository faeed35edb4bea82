package com.selradex.highlighting;

import com.selradex.GoTypes;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits the text of an interpreted Go string literal (quotes included) into runs of plain
 * characters ({@link GoTypes#STRING}) and escape sequences. An escape is valid when its form is
 * right (a backslash and one of abfnrtv\'", x and 2 hex digits, u and 4, U and 8, or three
 * digits); whether its value is allowed (octal range, surrogates, which quote) is for the checker
 * to say. The x, u and U forms with too few hex digits are invalid unicode escapes, a backslash
 * before any other character an invalid character escape.
 */
public class GoStringLiteralLexer extends LexerBase {
  private static final String SINGLE_CHAR_ESCAPES = "abfnrtv\\'\"";

  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  @Nullable private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTokenEnd = startOffset;
    locateToken();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  /**
   * The current token's range in the text given to start.
   */
  @NotNull
  public TextRange getTokenRange() {
    return new TextRange(myTokenStart, myTokenEnd);
  }

  @Override
  public void advance() {
    locateToken();
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  private void locateToken() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myBufferEnd) {
      myTokenType = null;
      return;
    }
    if (myBuffer.charAt(myTokenStart) != '\\') {
      int end = myTokenStart;
      while (end < myBufferEnd && myBuffer.charAt(end) != '\\') end++;
      myTokenEnd = end;
      myTokenType = GoTypes.STRING;
      return;
    }
    int next = myTokenStart + 1;
    if (next >= myBufferEnd) {
      myTokenEnd = next;
      myTokenType = StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
      return;
    }
    char c = myBuffer.charAt(next);
    if (SINGLE_CHAR_ESCAPES.indexOf(c) >= 0) {
      myTokenEnd = next + 1;
      myTokenType = StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    }
    else if (c == 'x' || c == 'u' || c == 'U') {
      int digits = c == 'x' ? 2 : c == 'u' ? 4 : 8;
      int end = next + 1;
      while (end < myBufferEnd && end - next - 1 < digits && isHexDigit(myBuffer.charAt(end))) end++;
      myTokenEnd = end;
      myTokenType = end - next - 1 == digits ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                                             : StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
    }
    else if (Character.isDigit(c)) {
      int end = next;
      while (end < myBufferEnd && end - next < 3 && Character.isDigit(myBuffer.charAt(end))) end++;
      myTokenEnd = end;
      myTokenType = end - next == 3 ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
                                    : StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    }
    else {
      myTokenEnd = next + Character.charCount(Character.codePointAt(myBuffer, next));
      myTokenType = StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    }
  }

  private static boolean isHexDigit(char c) {
    return c >= '0' && c <= '9' || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F';
  }
}
