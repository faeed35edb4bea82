// Stand-in for the host: RegExpLexer, splits a regular expression into characters, escapes, classes and operators.
package org.intellij.lang.regexp;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import java.util.EnumSet;

public class RegExpLexer extends LexerBase {
  /**
   * These token types exist only in this stub; IntelliJ's lexer returns RegExpTT types instead.
   */
  public static final IElementType CHARACTER = new IElementType("CHARACTER", RegExpLanguage.INSTANCE);
  public static final IElementType ESCAPE = new IElementType("ESCAPE", RegExpLanguage.INSTANCE);
  public static final IElementType CLASS = new IElementType("CLASS", RegExpLanguage.INSTANCE);
  public static final IElementType GROUP_BEGIN = new IElementType("GROUP_BEGIN", RegExpLanguage.INSTANCE);
  public static final IElementType GROUP_END = new IElementType("GROUP_END", RegExpLanguage.INSTANCE);
  public static final IElementType QUANTIFIER = new IElementType("QUANTIFIER", RegExpLanguage.INSTANCE);
  public static final IElementType OPERATOR = new IElementType("OPERATOR", RegExpLanguage.INSTANCE);

  private final EnumSet<RegExpCapability> myCapabilities;
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  public RegExpLexer(@NotNull EnumSet<RegExpCapability> capabilities) {
    // Of the capabilities, only DANGLING_METACHARACTERS and POSIX_BRACKET_EXPRESSIONS change the
    // tokens here; the rest are ignored.
    myCapabilities = EnumSet.copyOf(capabilities);
  }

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

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    switch (c) {
      case '\\':
        myTokenType = ESCAPE;
        i = Math.min(i + 2, myEnd);
        // \p{Name} and \x{hex} take their braces along
        if (i < myEnd && myBuffer.charAt(i) == '{' && "pPx".indexOf(myBuffer.charAt(i - 1)) >= 0) i = closing(i, '}');
        break;
      case '[':
        myTokenType = CLASS;
        // The whole bracket expression becomes one CLASS token, whereas IntelliJ's lexer emits
        // separate tokens for the brackets and each item inside them.
        i = classEnd(i + 1);
        break;
      case '(':
        myTokenType = GROUP_BEGIN;
        i++;
        if (i < myEnd && myBuffer.charAt(i) == '?') {
          // (?:, (?i), (?P<name>
          int close = i + 1;
          while (close < myEnd && myBuffer.charAt(close) != ':' && myBuffer.charAt(close) != ')' && myBuffer.charAt(close) != '>') close++;
          i = close < myEnd && myBuffer.charAt(close) != ')' ? close + 1 : close;
        }
        break;
      case ')':
        myTokenType = GROUP_END;
        i++;
        break;
      case '*':
      case '+':
      case '?':
        myTokenType = QUANTIFIER;
        i++;
        if (i < myEnd && myBuffer.charAt(i) == '?') i++;
        break;
      case '{':
        int close = closing(i + 1, '}');
        if (close > i + 1 && myBuffer.subSequence(i + 1, close - 1).toString().matches("\\d+(,\\d*)?")) {
          myTokenType = QUANTIFIER;
          i = close;
        }
        else {
          myTokenType = myCapabilities.contains(RegExpCapability.DANGLING_METACHARACTERS) ? CHARACTER : OPERATOR;
          i++;
        }
        break;
      case '|':
      case '^':
      case '$':
      case '.':
        myTokenType = OPERATOR;
        i++;
        break;
      default:
        myTokenType = CHARACTER;
        i++;
    }
    myTokenEnd = Math.min(i, myEnd);
  }

  /** The offset after the first unescaped {@code close} from {@code from}, or the end. */
  private int closing(int from, char close) {
    for (int i = from; i < myEnd; i++) {
      if (myBuffer.charAt(i) == close) return i + 1;
    }
    return myEnd;
  }

  /** The offset after a character class that starts at {@code from} (after its '['). */
  private int classEnd(int from) {
    int i = from;
    if (i < myEnd && myBuffer.charAt(i) == '^') i++;
    if (i < myEnd && myBuffer.charAt(i) == ']') i++;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      if (c == '\\') i += 2;
      else if (c == '[' && myCapabilities.contains(RegExpCapability.POSIX_BRACKET_EXPRESSIONS) && i + 1 < myEnd && myBuffer.charAt(i + 1) == ':') {
        int end = i + 2;
        while (end + 1 < myEnd && !(myBuffer.charAt(end) == ':' && myBuffer.charAt(end + 1) == ']')) end++;
        i = end + 2;
      }
      else if (c == ']') return i + 1;
      else i++;
    }
    return myEnd;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
