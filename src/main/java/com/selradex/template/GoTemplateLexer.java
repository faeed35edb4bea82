/*
 * Splits template source into tokens using two states. In text state it emits a TEXT run, or the
 * opening delimiter, after which it switches to action state. In action state each advance emits
 * one token, and the closing delimiter switches back to text state. advance stores the state in
 * force at each token's start, and getState reports that value, so the platform can restart lexing
 * at any token boundary. start stores the buffer and the initial state, then lexes the first
 * token; every later token begins where the previous one ended.
 */
package com.selradex.template;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lexer of Go templates, following text/template: text up to "{{", then the tokens of an action up
 * to "}}". "{{-" followed by a blank and a blank followed by "-}}" are the delimiters with trim
 * markers. A comment is "/*" to "*&#47;"; line breaks may stand inside an action.
 */
public class GoTemplateLexer extends LexerBase {
  /**
   * These two values are what start accepts as initialState and what getState returns.
   */
  private static final int TEXT_STATE = 0;
  private static final int ACTION_STATE = 1;

  private CharSequence myBuffer = "";
  private int myEndOffset;
  private int myTokenStart;
  private int myTokenEnd;
  /**
   * myState is the state for the next token and changes when a delimiter is lexed. myTokenState
   * keeps the state in which the current token began.
   */
  private int myState;
  private int myTokenState;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEndOffset = endOffset;
    myTokenEnd = startOffset;
    myState = initialState;
    advance();
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    myTokenState = myState;
    // At the end of the range the token type becomes null, which tells callers that lexing is
    // finished.
    if (myTokenStart >= myEndOffset) {
      myTokenType = null;
      return;
    }
    if (myState == TEXT_STATE) lexText();
    else lexAction();
  }

  private void lexText() {
    int i = myTokenStart;
    // "{{- " takes three characters and leaves the blank as its own WHITE_SPACE token. "{{-3"
    // takes only two, so "-3" becomes a NUMBER. Any other text runs up to the next "{{" or to the
    // end of the range.
    if (startsWith(i, "{{")) {
      myState = ACTION_STATE;
      set(hasLeftTrimMarker(i + 2) ? i + 3 : i + 2, GoTemplateTypes.LDOUBLE_BRACE);
      return;
    }
    while (i < myEndOffset && !startsWith(i, "{{")) i++;
    set(i, GoTemplateTypes.TEXT);
  }

  private void lexAction() {
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    // The "}}" check comes before everything else, so a closing brace pair always ends the action.
    if (startsWith(i, "}}")) {
      myState = TEXT_STATE;
      set(i + 2, GoTemplateTypes.RDOUBLE_BRACE);
      return;
    }
    // A '-' is a trim marker only after a blank: "x -}}" closes with three characters. The '-' in
    // "x-}}" goes on to the later checks and becomes BAD_CHARACTER. The i > 0 test keeps charAt(i
    // - 1) inside the buffer.
    if (c == '-' && startsWith(i + 1, "}}") && i > 0 && isSpace(myBuffer.charAt(i - 1))) {
      myState = TEXT_STATE;
      set(i + 3, GoTemplateTypes.RDOUBLE_BRACE);
      return;
    }
    // A whole run of blanks, line breaks included, becomes one WHITE_SPACE token.
    if (isSpace(c)) {
      while (i < myEndOffset && isSpace(myBuffer.charAt(i))) i++;
      set(i, TokenType.WHITE_SPACE);
      return;
    }
    if (startsWith(i, "/*")) {
      // An unterminated comment runs to the end of the range. Everything after it is then COMMENT,
      // and no "}}" closes the action.
      int end = indexOf(i + 2, "*/");
      set(end < 0 ? myEndOffset : end + 2, GoTemplateParserDefinition.COMMENT);
      return;
    }
    // Each case that sets a token returns. A ':' not followed by '=' breaks out to the checks
    // below and ends up as BAD_CHARACTER.
    switch (c) {
      case '"':
        set(quoted(i, '"'), GoTemplateTypes.STRING);
        return;
      case '\'':
        set(quoted(i, '\''), GoTemplateTypes.CHAR);
        return;
      case '`':
        // Unlike quoted strings, an unterminated raw string runs to the end of the range and may
        // span lines.
        int end = indexOf(i + 1, "`");
        set(end < 0 ? myEndOffset : end + 1, GoTemplateTypes.RAW_STRING);
        return;
      case '$':
        // A '$' with no name after it is still a one-character VARIABLE token.
        i++;
        while (i < myEndOffset && isAlphaNumeric(myBuffer.charAt(i))) i++;
        set(i, GoTemplateTypes.VARIABLE);
        return;
      case ':':
        if (startsWith(i, ":=")) {
          set(i + 2, GoTemplateTypes.DECLARE);
          return;
        }
        break;
      case '=':
        set(i + 1, GoTemplateTypes.ASSIGN);
        return;
      case '|':
        set(i + 1, GoTemplateTypes.PIPE);
        return;
      case ',':
        set(i + 1, GoTemplateTypes.COMMA);
        return;
      case '(':
        set(i + 1, GoTemplateTypes.LPAREN);
        return;
      case ')':
        set(i + 1, GoTemplateTypes.RPAREN);
        return;
      case '.':
        // ".5" is a number. A dot followed by a letter is a lone DOT, and the name after it is
        // lexed as a separate token.
        if (isDigit(i + 1)) {
          set(number(i), GoTemplateTypes.NUMBER);
        }
        else {
          set(i + 1, GoTemplateTypes.DOT);
        }
        return;
    }
    // A sign starts a number only before a digit, or before '.' and a digit. So "+.5" is a NUMBER,
    // while a lone "-" reaches BAD_CHARACTER.
    if (isDigit(i) || (c == '+' || c == '-') && (isDigit(i + 1) || i + 2 < myEndOffset && myBuffer.charAt(i + 1) == '.' && isDigit(i + 2))) {
      set(number(i), GoTemplateTypes.NUMBER);
      return;
    }
    // Words start with a letter or '_', because ASCII digits were taken as numbers above. keyword
    // then decides whether the word is a keyword or an identifier.
    if (isAlphaNumeric(c)) {
      while (i < myEndOffset && isAlphaNumeric(myBuffer.charAt(i))) i++;
      set(i, keyword(myBuffer.subSequence(myTokenStart, i).toString()));
      return;
    }
    set(i + 1, TokenType.BAD_CHARACTER);
  }

  @NotNull
  private static IElementType keyword(@NotNull String word) {
    // Matching is exact and case-sensitive, so "If" or "END" becomes IDENTIFIER.
    switch (word) {
      case "if": return GoTemplateTypes.IF;
      case "else": return GoTemplateTypes.ELSE;
      case "end": return GoTemplateTypes.END;
      case "range": return GoTemplateTypes.RANGE;
      case "with": return GoTemplateTypes.WITH;
      case "define": return GoTemplateTypes.DEFINE;
      case "template": return GoTemplateTypes.TEMPLATE;
      case "block": return GoTemplateTypes.BLOCK;
      case "break": return GoTemplateTypes.BREAK;
      case "continue": return GoTemplateTypes.CONTINUE;
      case "true": return GoTemplateTypes.TRUE;
      case "false": return GoTemplateTypes.FALSE;
      case "nil": return GoTemplateTypes.NIL;
      default: return GoTemplateTypes.IDENTIFIER;
    }
  }

  /**
   * A number as Go writes it: sign, digits, letters (hex digits, base prefixes, exponents, 'i'),
   * '_', '.', and a sign right after an exponent letter.
   */
  private int number(int i) {
    // Traces: "0x1p-3" sets hex, takes "0x1p", then takes '-' because 'p' is a hex exponent, then
    // takes '3'. "1-2" stops at '-', because '1' is no exponent, so "-2" is lexed as a second
    // NUMBER. Any '.' is consumed as well, so "1.2.3" is one token.
    if (myBuffer.charAt(i) == '+' || myBuffer.charAt(i) == '-') i++;
    boolean hex = startsWith(i, "0x") || startsWith(i, "0X");
    while (i < myEndOffset) {
      char c = myBuffer.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
        i++;
      }
      else if ((c == '+' || c == '-') && isExponent(myBuffer.charAt(i - 1), hex)) {
        i++;
      }
      else {
        break;
      }
    }
    return i;
  }

  private static boolean isExponent(char c, boolean hex) {
    return hex ? c == 'p' || c == 'P' : c == 'e' || c == 'E';
  }

  /**
   * The end of a quoted string or character; an unterminated one ends with its line.
   */
  private int quoted(int i, char quote) {
    // This skips the opening quote; the scan starts on the first character inside it.
    i++;
    while (i < myEndOffset) {
      char c = myBuffer.charAt(i);
      if (c == quote) return i + 1;
      // The line break is not part of the token; the next token starts at it.
      if (c == '\n') return i;
      // A backslash skips the next character, so \" does not end the string. A backslash as the
      // last character of the range is taken alone.
      if (c == '\\' && i + 1 < myEndOffset) i++;
      i++;
    }
    return i;
  }

  private boolean hasLeftTrimMarker(int i) {
    // The marker needs a character after the '-', so "{{-" at the very end of the range is lexed
    // as "{{" followed by '-'.
    return i + 1 < myEndOffset && myBuffer.charAt(i) == '-' && isSpace(myBuffer.charAt(i + 1));
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\r' || c == '\n';
  }

  private static boolean isAlphaNumeric(char c) {
    return c == '_' || Character.isLetterOrDigit(c);
  }

  private boolean isDigit(int i) {
    // The check is bounds-checked and ASCII-only; an offset past the end is simply not a digit.
    return i < myEndOffset && myBuffer.charAt(i) >= '0' && myBuffer.charAt(i) <= '9';
  }

  private int indexOf(int from, @NotNull String s) {
    // This is a linear scan that returns -1 when nothing is found; callers then use myEndOffset as
    // the token end.
    for (int i = from; i < myEndOffset; i++) {
      if (startsWith(i, s)) return i;
    }
    return -1;
  }

  private boolean startsWith(int i, @NotNull String prefix) {
    // A prefix that would run past the end does not match, so lookahead near the end needs no
    // extra checks.
    if (i + prefix.length() > myEndOffset) return false;
    for (int k = 0; k < prefix.length(); k++) {
      if (myBuffer.charAt(i + k) != prefix.charAt(k)) return false;
    }
    return true;
  }

  private void set(int end, @NotNull IElementType type) {
    myTokenEnd = end;
    myTokenType = type;
  }

  @Override
  public int getState() {
    // This reports the state at the current token's start, not myState, which lexing the token may
    // already have switched.
    return myTokenState;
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

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEndOffset;
  }
}
