package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;

import java.io.Reader;

/**
 * Scanner of fmt format strings, written by hand in the shape of a generated lexer. A directive is
 * read as the fmt package reads it:
 * <pre>
 *   '%' flags* ('[' n ']')? (width | '*')? ('.' ('[' n ']')? (precision | '*')?)? ('[' n ']')? verb
 * </pre>
 * with the flags '+', '-', '#', ' ' and '0'. A '%' verb gives an escaped percent; a directive with
 * no verb, a malformed argument index or an index followed by plain width digits (all "%!(...)"
 * errors at run time) gives a bad placeholder. A run of text between directives is one TEXT token.
 */
public class _GoFmtStringParser implements GoFmtStringFlexLexer {
  public static final int YYINITIAL = 0;

  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  // the state of the directive being read
  private boolean myBad;
  private CharSequence myPendingIndex;

  public _GoFmtStringParser(Reader in) {
  }

  @Override
  public void yybegin(int state) {
    myState = state;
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
  public void reset(CharSequence buffer, int start, int end, int initialState) {
    myBuffer = buffer;
    myEnd = end;
    myTokenStart = start;
    myTokenEnd = start;
    myState = initialState;
  }

  @Override
  public GoFmtStringToken advance() {
    myTokenStart = myTokenEnd;
    int i = myTokenStart;
    if (i >= myEnd) return null;
    if (myBuffer.charAt(i) != '%') {
      while (i < myEnd && myBuffer.charAt(i) != '%') i++;
      myTokenEnd = i;
      return GoFmtStringText.INSTANCE;
    }
    return directive(i + 1);
  }

  private GoFmtStringToken directive(int i) {
    GoFmtStringPlaceholder placeholder = new GoFmtStringPlaceholder();
    myBad = false;

    int flagsStart = i;
    while (i < myEnd && "+-# 0".indexOf(myBuffer.charAt(i)) >= 0) i++;
    placeholder.setFlags(myBuffer.subSequence(flagsStart, i));

    // width: an optional argument index, then '*' or digits
    int indexStart = i;
    i = readIndex(i);
    if (i < myEnd && myBuffer.charAt(i) == '*') {
      i++;
      placeholder.setWidthReference(myBuffer.subSequence(indexStart, i));
      myPendingIndex = null;
    }
    else {
      int digitsEnd = digits(i);
      if (digitsEnd > i) {
        // "%[1]5d": an index may only come before '*'
        if (myPendingIndex != null) myBad = true;
        placeholder.setWidthNumericalValue();
        i = digitsEnd;
      }
    }

    if (i + 1 < myEnd && myBuffer.charAt(i) == '.') {
      i++;
      // "%[1].2d"
      if (myPendingIndex != null) myBad = true;
      indexStart = i;
      i = readIndex(i);
      if (i < myEnd && myBuffer.charAt(i) == '*') {
        i++;
        placeholder.setPrecisionReference(myBuffer.subSequence(indexStart, i));
        myPendingIndex = null;
      }
      else {
        // "%.f" has precision zero
        placeholder.setPrecisionNumericalValue();
        i = digits(i);
      }
    }

    if (myPendingIndex == null) i = readIndex(i);

    if (i >= myEnd) {
      // no verb
      myTokenEnd = myEnd;
      return new GoFmtStringBadPlaceholder();
    }
    myTokenEnd = Character.isHighSurrogate(myBuffer.charAt(i)) && i + 1 < myEnd ? i + 2 : i + 1;
    if (myBad) return new GoFmtStringBadPlaceholder();
    char verb = myBuffer.charAt(i);
    if (verb == '%') return new GoFmtStringEscapedPercent();
    if (myPendingIndex != null) placeholder.setVerbIndex(myPendingIndex);
    placeholder.setVerb(verb);
    return placeholder;
  }

  /**
   * Reads a "[n]" index at i into myPendingIndex and returns the offset after it. A malformed index
   * makes the directive bad and is skipped up to its ']', or just its '[' when it has none.
   */
  private int readIndex(int i) {
    myPendingIndex = null;
    if (i >= myEnd || myBuffer.charAt(i) != '[') return i;
    int digitsEnd = digits(i + 1);
    if (digitsEnd > i + 1 && digitsEnd < myEnd && myBuffer.charAt(digitsEnd) == ']') {
      myPendingIndex = myBuffer.subSequence(i, digitsEnd + 1);
      return digitsEnd + 1;
    }
    myBad = true;
    for (int j = i + 1; j < myEnd; j++) {
      if (myBuffer.charAt(j) == ']') return j + 1;
    }
    return i + 1;
  }

  private int digits(int i) {
    while (i < myEnd && Character.isDigit(myBuffer.charAt(i)) && myBuffer.charAt(i) < 128) i++;
    return i;
  }
}
