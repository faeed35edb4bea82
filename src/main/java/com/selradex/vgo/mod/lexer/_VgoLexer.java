package com.selradex.vgo.mod.lexer;

import com.selradex.vgo.mod.VgoParserDefinition;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

/**
 * Lexer of go.mod files, written by hand in the shape of a generated one. Line breaks are tokens,
 * "//" starts a comment, quoted strings and the other runs of non-blank characters are identifiers.
 * A directive word (module, go, require...) is a keyword only where a line of the top level starts,
 * and the word after "go" is the Go version.
 */
public class _VgoLexer implements FlexLexer {
  /** The start of a top-level line. */
  public static final int YYINITIAL = 0;
  /** Inside a top-level line, after its first token. */
  public static final int IN_LINE = 1;
  /** Inside a parenthesised block of a directive. */
  public static final int IN_BLOCK = 2;
  /** After the "go" keyword: the next word is the version. */
  public static final int AFTER_GO = 3;

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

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
    myTokenStart = start;
    myTokenEnd = start;
    myEnd = end;
    myState = initialState;
  }

  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    int i = myTokenStart;
    if (i >= myEnd) return null;
    char c = myBuffer.charAt(i);
    if (c == ' ' || c == '\t' || c == '\f') {
      while (i < myEnd && (myBuffer.charAt(i) == ' ' || myBuffer.charAt(i) == '\t' || myBuffer.charAt(i) == '\f')) i++;
      return token(i, TokenType.WHITE_SPACE);
    }
    if (c == '\n' || c == '\r') {
      i += c == '\r' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '\n' ? 2 : 1;
      myState = myState == IN_BLOCK ? IN_BLOCK : YYINITIAL;
      return token(i, VgoTypes.LINE_BREAK);
    }
    if (startsWith(i, "//")) {
      while (i < myEnd && myBuffer.charAt(i) != '\n' && myBuffer.charAt(i) != '\r') i++;
      return token(i, VgoParserDefinition.COMMENT);
    }
    if (startsWith(i, "=>")) return inLine(i + 2, VgoTypes.REPLACE_OPERATOR);
    switch (c) {
      case '(':
        myTokenEnd = i + 1;
        myState = IN_BLOCK;
        return VgoTypes.LPAREN;
      case ')':
        myTokenEnd = i + 1;
        myState = IN_LINE;
        return VgoTypes.RPAREN;
      case '[':
        return inLine(i + 1, VgoTypes.LBRACK);
      case ']':
        return inLine(i + 1, VgoTypes.RBRACK);
      case ',':
        return inLine(i + 1, VgoTypes.COMMA);
      case '"':
      case '`':
        return inLine(quoted(i, c), VgoTypes.IDENTIFIER);
    }
    while (i < myEnd && !endsWord(i)) i++;
    String word = myBuffer.subSequence(myTokenStart, i).toString();
    if (myState == AFTER_GO) {
      myState = IN_LINE;
      return token(i, VgoTypes.GO_VERSION);
    }
    if (myState == YYINITIAL) {
      IElementType keyword = keyword(word);
      if (keyword != null) {
        myState = keyword == VgoTypes.GO ? AFTER_GO : IN_LINE;
        return token(i, keyword);
      }
    }
    return inLine(i, VgoTypes.IDENTIFIER);
  }

  private static IElementType keyword(String word) {
    switch (word) {
      case "module": return VgoTypes.MODULE;
      case "go": return VgoTypes.GO;
      case "require": return VgoTypes.REQUIRE;
      case "replace": return VgoTypes.REPLACE;
      case "exclude": return VgoTypes.EXCLUDE;
      case "retract": return VgoTypes.RETRACT;
      default: return null;
    }
  }

  /**
   * The end of a quoted string; an unterminated one ends with its line.
   */
  private int quoted(int i, char quote) {
    i++;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (c == quote) return i + 1;
      if (quote == '"' && (c == '\n' || c == '\r')) return i;
      if (quote == '"' && c == '\\' && i + 1 < myEnd) i++;
      i++;
    }
    return i;
  }

  private boolean endsWord(int i) {
    char c = myBuffer.charAt(i);
    return Character.isWhitespace(c) || "()[],\"`".indexOf(c) >= 0 || startsWith(i, "//") || startsWith(i, "=>");
  }

  private boolean startsWith(int i, String prefix) {
    if (i + prefix.length() > myEnd) return false;
    for (int k = 0; k < prefix.length(); k++) {
      if (myBuffer.charAt(i + k) != prefix.charAt(k)) return false;
    }
    return true;
  }

  private IElementType token(int end, IElementType type) {
    myTokenEnd = end;
    return type;
  }

  private IElementType inLine(int end, IElementType type) {
    if (myState == YYINITIAL || myState == AFTER_GO) myState = IN_LINE;
    return token(end, type);
  }
}
