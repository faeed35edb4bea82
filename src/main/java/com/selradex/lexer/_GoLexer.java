/*
 * Cuts Go source into tokens for the FlexLexer interface, one token per advance call between the
 * offsets given to reset. lexToken picks the token at the current offset from its first
 * characters, handing numbers to lexNumber and quoted literals to quotedEnd, and every path sets
 * the token's end through token. advance wraps it with Go's semicolon rule: after a token that
 * endsStatement accepts the state becomes MAYBE_SEMICOLON, and the next call returns
 * SEMICOLON_SYNTHETIC when lineEndsHere finds the line ending. reset must come before the first
 * advance.
 */
package com.selradex.lexer;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Hand-written Go lexer behind the FlexLexer interface. It follows the token rules of the Go
 * specification and gives the empty token SEMICOLON_SYNTHETIC right after the last token of a
 * line when Go would insert a semicolon there.
 */
public class _GoLexer implements FlexLexer {
  public static final int YYINITIAL = 0;
  /**
   * The last token may end a statement: a line break that comes before the next token inserts a
   * semicolon.
   */
  public static final int MAYBE_SEMICOLON = 1;

  /**
   * Only these 25 words are keywords; any other identifier text is IDENTIFIER, and type maps to
   * TYPE_.
   */
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();

  static {
    KEYWORDS.put("break", GoTypes.BREAK);
    KEYWORDS.put("case", GoTypes.CASE);
    KEYWORDS.put("chan", GoTypes.CHAN);
    KEYWORDS.put("const", GoTypes.CONST);
    KEYWORDS.put("continue", GoTypes.CONTINUE);
    KEYWORDS.put("default", GoTypes.DEFAULT);
    KEYWORDS.put("defer", GoTypes.DEFER);
    KEYWORDS.put("else", GoTypes.ELSE);
    KEYWORDS.put("fallthrough", GoTypes.FALLTHROUGH);
    KEYWORDS.put("for", GoTypes.FOR);
    KEYWORDS.put("func", GoTypes.FUNC);
    KEYWORDS.put("go", GoTypes.GO);
    KEYWORDS.put("goto", GoTypes.GOTO);
    KEYWORDS.put("if", GoTypes.IF);
    KEYWORDS.put("import", GoTypes.IMPORT);
    KEYWORDS.put("interface", GoTypes.INTERFACE);
    KEYWORDS.put("map", GoTypes.MAP);
    KEYWORDS.put("package", GoTypes.PACKAGE);
    KEYWORDS.put("range", GoTypes.RANGE);
    KEYWORDS.put("return", GoTypes.RETURN);
    KEYWORDS.put("select", GoTypes.SELECT);
    KEYWORDS.put("struct", GoTypes.STRUCT);
    KEYWORDS.put("switch", GoTypes.SWITCH);
    KEYWORDS.put("type", GoTypes.TYPE_);
    KEYWORDS.put("var", GoTypes.VAR);
  }

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  /**
   * YYINITIAL or MAYBE_SEMICOLON; set by advance and reset, and by the caller through yybegin.
   */
  private int myState = YYINITIAL;

  public _GoLexer() {
  }

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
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
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    // Start and end both at start, so the first advance begins there.
    myTokenStart = myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  @Nullable
  public IElementType advance() {
    // Each token starts where the previous one ended; a synthetic semicolon leaves the end
    // unchanged, so it has zero length.
    myTokenStart = myTokenEnd;
    // Null at the end of the range; no synthetic semicolon is given there.
    if (myTokenStart >= myEnd) return null;
    if (myState == MAYBE_SEMICOLON) {
      // The state is cleared before the check, so the empty token comes at most once and the next
      // call lexes the real text at the same offset.
      myState = YYINITIAL;
      if (lineEndsHere(myTokenStart)) {
        // empty token right after the line's last token
        return GoTypes.SEMICOLON_SYNTHETIC;
      }
    }
    IElementType type = lexToken();
    // Example: for "return" followed by a line break, RETURN sets MAYBE_SEMICOLON, the next call
    // returns SEMICOLON_SYNTHETIC at offset 6, and the one after returns the NLS token. For "x +
    // y" the check after x fails at '+', and the space is lexed as usual.
    if (endsStatement(type)) {
      myState = MAYBE_SEMICOLON;
    }
    return type;
  }

  /**
   * Whether only spaces, tabs and comments without a line break stand between {@code offset} and
   * the next line break or line comment (a line comment always runs to the end of its line).
   */
  private boolean lineEndsHere(int offset) {
    int i = offset;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (c == ' ' || c == '\t' || c == '\r') {
        i++;
      }
      else if (c == '\n') {
        return true;
      }
      else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/') {
        return true;
      }
      else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '*') {
        int close = indexOf("*/", i + 2);
        int commentEnd = close < 0 ? myEnd : close + 2;
        for (int j = i + 2; j < commentEnd; j++) {
          if (myBuffer.charAt(j) == '\n') return true;
        }
        // Unclosed and without a break it reaches the end of the text, where no semicolon is
        // given.
        if (close < 0) return false;
        i = commentEnd;
      }
      else {
        return false;
      }
    }
    // At the end of the text the parser needs no token to end the statement.
    return false;
  }

  /**
   * The kinds after which a line break inserts a semicolon: identifiers, literals, break,
   * continue, fallthrough, return, ++, -- and closing brackets.
   */
  private static boolean endsStatement(IElementType type) {
    return type == GoTypes.IDENTIFIER ||
           type == GoTypes.INT || type == GoTypes.FLOAT || type == GoTypes.FLOATI || type == GoTypes.DECIMALI ||
           type == GoTypes.HEX || type == GoTypes.OCT || type == GoTypes.BIN || type == GoTypes.CHAR ||
           type == GoTypes.STRING || type == GoTypes.RAW_STRING ||
           type == GoTypes.BREAK || type == GoTypes.CONTINUE || type == GoTypes.FALLTHROUGH || type == GoTypes.RETURN ||
           type == GoTypes.PLUS_PLUS || type == GoTypes.MINUS_MINUS ||
           type == GoTypes.RPAREN || type == GoTypes.RBRACK || type == GoTypes.RBRACE;
  }

  /**
   * First position at or after from where the whole of s fits before the end offset and matches,
   * or -1.
   */
  private int indexOf(String s, int from) {
    for (int i = from; i + s.length() <= myEnd; i++) {
      boolean match = true;
      for (int j = 0; j < s.length(); j++) {
        if (myBuffer.charAt(i + j) != s.charAt(j)) {
          match = false;
          break;
        }
      }
      if (match) return i;
    }
    return -1;
  }

  /**
   * Gives 0 past the end, so the lookahead tests below fail there instead of reading beyond the
   * range.
   */
  private char charAt(int i) {
    return i < myEnd ? myBuffer.charAt(i) : 0;
  }

  private IElementType lexToken() {
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    // Blank space without line breaks; a line break starts its own NLS token instead.
    if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
      while (i < myEnd && isSpace(myBuffer.charAt(i))) i++;
      return token(i, TokenType.WHITE_SPACE);
    }
    if (c == '\n') {
      // the line break and the blank space after it, blank lines included
      while (i < myEnd && (isSpace(myBuffer.charAt(i)) || myBuffer.charAt(i) == '\n')) i++;
      return token(i, GoParserDefinition.Lazy.NLS);
    }
    // Stops before the line break, so the break is lexed as its own NLS token.
    if (c == '/' && charAt(i + 1) == '/') {
      while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
      return token(i, GoParserDefinition.Lazy.LINE_COMMENT);
    }
    if (c == '/' && charAt(i + 1) == '*') {
      int close = indexOf("*/", i + 2);
      // An unclosed block comment runs to the end of the text.
      return token(close < 0 ? myEnd : close + 2, GoParserDefinition.Lazy.MULTILINE_COMMENT);
    }
    // Read by code point so that letters outside the basic plane, stored as two chars, are taken
    // whole.
    int cp = Character.codePointAt(myBuffer, i);
    if (isLetter(cp)) {
      i += Character.charCount(cp);
      while (i < myEnd) {
        int next = Character.codePointAt(myBuffer, i);
        if (!isLetter(next) && !isDigit(next)) break;
        i += Character.charCount(next);
      }
      // The lookup uses the whole identifier, so "format" stays an identifier though it begins
      // with "for".
      IElementType keyword = KEYWORDS.get(myBuffer.subSequence(myTokenStart, i).toString());
      return token(i, keyword != null ? keyword : GoTypes.IDENTIFIER);
    }
    // A '.' starts a number only when a decimal digit follows, as in ".5"; otherwise it falls to
    // the '.' case below.
    if (isDecimal(c) || c == '.' && isDecimal(charAt(i + 1))) {
      return lexNumber();
    }
    switch (c) {
      case '"':
        // An escaped quote is skipped by quotedEnd, so in "a\"b" the token ends after the last
        // quote.
        return token(quotedEnd(i, '"'), GoTypes.STRING);
      case '\'':
        return token(quotedEnd(i, '\''), GoTypes.CHAR);
      case '`': {
        // Raw strings may span lines; unclosed, the token runs to the end of the text.
        int close = indexOf("`", i + 1);
        return token(close < 0 ? myEnd : close + 1, GoTypes.RAW_STRING);
      }
      case '(':
        return token(i + 1, GoTypes.LPAREN);
      case ')':
        return token(i + 1, GoTypes.RPAREN);
      case '[':
        return token(i + 1, GoTypes.LBRACK);
      case ']':
        return token(i + 1, GoTypes.RBRACK);
      case '{':
        return token(i + 1, GoTypes.LBRACE);
      case '}':
        return token(i + 1, GoTypes.RBRACE);
      case ',':
        return token(i + 1, GoTypes.COMMA);
      case ';':
        return token(i + 1, GoTypes.SEMICOLON);
      case '~':
        return token(i + 1, GoTypes.TILDE);
      case '.':
        // Two dots give two DOT tokens, as only three make TRIPLE_DOT.
        if (charAt(i + 1) == '.' && charAt(i + 2) == '.') return token(i + 3, GoTypes.TRIPLE_DOT);
        return token(i + 1, GoTypes.DOT);
      case ':':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.VAR_ASSIGN);
        return token(i + 1, GoTypes.COLON);
      case '+':
        if (charAt(i + 1) == '+') return token(i + 2, GoTypes.PLUS_PLUS);
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.PLUS_ASSIGN);
        return token(i + 1, GoTypes.PLUS);
      case '-':
        if (charAt(i + 1) == '-') return token(i + 2, GoTypes.MINUS_MINUS);
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.MINUS_ASSIGN);
        return token(i + 1, GoTypes.MINUS);
      case '*':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.MUL_ASSIGN);
        return token(i + 1, GoTypes.MUL);
      // A '/' reaches this case only when no comment starts here.
      case '/':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.QUOTIENT_ASSIGN);
        return token(i + 1, GoTypes.QUOTIENT);
      case '%':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.REMAINDER_ASSIGN);
        return token(i + 1, GoTypes.REMAINDER);
      case '&':
        if (charAt(i + 1) == '&') return token(i + 2, GoTypes.COND_AND);
        // Longer forms are tried first, "&^=" before "&^" before "&"; the other operators keep the
        // same order.
        if (charAt(i + 1) == '^') {
          if (charAt(i + 2) == '=') return token(i + 3, GoTypes.BIT_CLEAR_ASSIGN);
          return token(i + 2, GoTypes.BIT_CLEAR);
        }
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.BIT_AND_ASSIGN);
        return token(i + 1, GoTypes.BIT_AND);
      case '|':
        if (charAt(i + 1) == '|') return token(i + 2, GoTypes.COND_OR);
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.BIT_OR_ASSIGN);
        return token(i + 1, GoTypes.BIT_OR);
      case '^':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.BIT_XOR_ASSIGN);
        return token(i + 1, GoTypes.BIT_XOR);
      case '<':
        if (charAt(i + 1) == '-') return token(i + 2, GoTypes.ARROW);
        if (charAt(i + 1) == '<') {
          if (charAt(i + 2) == '=') return token(i + 3, GoTypes.SHIFT_LEFT_ASSIGN);
          return token(i + 2, GoTypes.SHIFT_LEFT);
        }
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.LESS_OR_EQUAL);
        return token(i + 1, GoTypes.LESS);
      case '>':
        if (charAt(i + 1) == '>') {
          if (charAt(i + 2) == '=') return token(i + 3, GoTypes.SHIFT_RIGHT_ASSIGN);
          return token(i + 2, GoTypes.SHIFT_RIGHT);
        }
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.GREATER_OR_EQUAL);
        return token(i + 1, GoTypes.GREATER);
      case '=':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.EQ);
        return token(i + 1, GoTypes.ASSIGN);
      case '!':
        if (charAt(i + 1) == '=') return token(i + 2, GoTypes.NOT_EQ);
        return token(i + 1, GoTypes.NOT);
      default:
        // One whole code point, so an unknown character outside the basic plane is one bad token,
        // not two.
        return token(i + Character.charCount(cp), TokenType.BAD_CHARACTER);
    }
  }

  private IElementType token(int end, IElementType type) {
    // Clamped so no token ends past the end offset given to reset.
    myTokenEnd = Math.min(end, myEnd);
    return type;
  }

  /**
   * End of a string or rune literal starting at {@code start}: after the closing quote, or at the
   * line break or text end when it is not closed.
   */
  private int quotedEnd(int start, char quote) {
    int i = start + 1;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      // A backslash skips the next char, so an escaped quote does not end the literal.
      if (c == '\\') {
        i += 2;
      }
      else if (c == quote) {
        return i + 1;
      }
      else if (c == '\n') {
        // Unclosed: the token ends before the line break, which is left for the NLS token.
        return i;
      }
      else {
        i++;
      }
    }
    return myEnd;
  }

  private IElementType lexNumber() {
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    // In hex a '.' or a 'p' exponent makes a float, so "0x1p-2" is FLOAT while "0x1F" is HEX.
    if (c == '0' && (charAt(i + 1) == 'x' || charAt(i + 1) == 'X')) {
      i += 2;
      i = skipDigits(i, 16);
      boolean isFloat = false;
      if (charAt(i) == '.') {
        isFloat = true;
        i = skipDigits(i + 1, 16);
      }
      if (charAt(i) == 'p' || charAt(i) == 'P') {
        isFloat = true;
        i = skipExponent(i);
      }
      return imaginaryOr(i, isFloat ? GoTypes.FLOAT : GoTypes.HEX, isFloat);
    }
    // Prefixed binary and octal have no float form; a trailing 'i' still makes them DECIMALI.
    if (c == '0' && (charAt(i + 1) == 'b' || charAt(i + 1) == 'B')) {
      return imaginaryOr(skipDigits(i + 2, 2), GoTypes.BIN, false);
    }
    if (c == '0' && (charAt(i + 1) == 'o' || charAt(i + 1) == 'O')) {
      return imaginaryOr(skipDigits(i + 2, 8), GoTypes.OCT, false);
    }
    boolean isFloat = false;
    // Example: "1_000.5e3" reads 1_000, then .5, then e3, and is FLOAT; ".5" starts at the '.', so
    // no integer digits are read.
    i = skipDigits(i, 10);
    if (charAt(i) == '.') {
      isFloat = true;
      i = skipDigits(i + 1, 10);
    }
    if (charAt(i) == 'e' || charAt(i) == 'E') {
      isFloat = true;
      i = skipExponent(i);
    }
    // "0" alone, a float such as "0.5" and an imaginary such as "0755i" are not taken as octal.
    if (!isFloat && charAt(i) != 'i' && c == '0' && i - myTokenStart > 1) {
      // an old-style octal literal such as 0755
      return token(i, GoTypes.OCT);
    }
    return imaginaryOr(i, isFloat ? GoTypes.FLOAT : GoTypes.INT, isFloat);
  }

  /**
   * A following 'i' adds one char and makes the token imaginary: FLOATI after a float, DECIMALI
   * otherwise.
   */
  private IElementType imaginaryOr(int i, IElementType type, boolean isFloat) {
    if (charAt(i) == 'i') {
      return token(i + 1, isFloat ? GoTypes.FLOATI : GoTypes.DECIMALI);
    }
    return token(i, type);
  }

  /**
   * i is at the 'e' or 'p'; an optional sign follows, then decimal digits.
   */
  private int skipExponent(int i) {
    i++;
    if (charAt(i) == '+' || charAt(i) == '-') i++;
    return skipDigits(i, 10);
  }

  private int skipDigits(int i, int radix) {
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      // Underscores count as digits, so "1_000" is read as one run.
      if (c != '_' && Character.digit(c, radix) < 0) break;
      i++;
    }
    return i;
  }

  /**
   * No line break here: breaks are kept for NLS tokens.
   */
  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\r' || c == '\f';
  }

  private static boolean isDecimal(char c) {
    return c >= '0' && c <= '9';
  }

  /**
   * '_' counts as a letter, so identifiers may start with it; after the first char isDigit also
   * admits Unicode digits.
   */
  private static boolean isLetter(int cp) {
    return cp == '_' || Character.isLetter(cp);
  }

  private static boolean isDigit(int cp) {
    return Character.isDigit(cp);
  }
}
