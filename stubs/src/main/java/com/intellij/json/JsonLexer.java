// Stand-in for the host: the lexer of JSON (punctuation, strings, numbers, true/false/null, white space).
package com.intellij.json;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JsonLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private @Nullable IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public @Nullable IElementType getTokenType() {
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

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    int i = myTokenStart = myTokenEnd;
    if (i >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      token(i, TokenType.WHITE_SPACE);
    }
    else if (c == '{') token(i + 1, JsonElementTypes.L_CURLY);
    else if (c == '}') token(i + 1, JsonElementTypes.R_CURLY);
    else if (c == '[') token(i + 1, JsonElementTypes.L_BRACKET);
    else if (c == ']') token(i + 1, JsonElementTypes.R_BRACKET);
    else if (c == ':') token(i + 1, JsonElementTypes.COLON);
    else if (c == ',') token(i + 1, JsonElementTypes.COMMA);
    else if (c == '"') {
      i++;
      while (i < myEnd && myBuffer.charAt(i) != '"' && myBuffer.charAt(i) != '\n') {
        i += myBuffer.charAt(i) == '\\' && i + 1 < myEnd ? 2 : 1;
      }
      token(i < myEnd && myBuffer.charAt(i) == '"' ? i + 1 : i, JsonElementTypes.DOUBLE_QUOTED_STRING);
    }
    else if (c == '-' || Character.isDigit(c)) {
      i++;
      while (i < myEnd && isNumberPart(myBuffer.charAt(i), myBuffer.charAt(i - 1))) i++;
      token(i, JsonElementTypes.NUMBER);
    }
    else if (Character.isLetter(c)) {
      while (i < myEnd && Character.isLetter(myBuffer.charAt(i))) i++;
      String word = myBuffer.subSequence(myTokenStart, i).toString();
      // Any word other than true, false or null becomes one bad-character token here, while the
      // platform's JSON lexer reads such a word as an identifier.
      token(i, word.equals("true") ? JsonElementTypes.TRUE
               : word.equals("false") ? JsonElementTypes.FALSE
               : word.equals("null") ? JsonElementTypes.NULL
               : TokenType.BAD_CHARACTER);
    }
    else {
      // Comments and single-quoted strings come out here one bad character at a time, while the
      // platform's JSON lexer recognises both.
      token(i + 1, TokenType.BAD_CHARACTER);
    }
  }

  private static boolean isNumberPart(char c, char previous) {
    return Character.isDigit(c) || c == '.' || c == 'e' || c == 'E' || (c == '+' || c == '-') && (previous == 'e' || previous == 'E');
  }

  private void token(int end, @NotNull IElementType type) {
    myTokenEnd = end;
    myTokenType = type;
  }
}
