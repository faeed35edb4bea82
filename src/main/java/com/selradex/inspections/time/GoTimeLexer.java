/*
 * Tokenizes a time layout, one token per advance call, between the offsets given to start. advance
 * scans forward from the current token start and asks matchElement at each offset whether a layout
 * element begins there; matchElement records the element's type through found and returns its end.
 * Text before the first hit becomes a TEXT token, while the hit waits in myNextType and myNextEnd
 * for the following call, so each element is matched only once.
 */
package com.selradex.inspections.time;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a time layout into the elements of Go's reference time ("2006", "Jan", "-07:00", ".000"
 * ...) and TEXT runs between them, matching as the time package does: the longest element wins,
 * "Jan" and "Mon" count only when no lower-case letter follows, "_2006" is a '_' and a year, and a
 * fractional second is a '.' or ',' with a run of 0s or 9s that no other digit follows.
 */
public class GoTimeLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEndOffset;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  // the element found right after the current TEXT run, kept so it is not searched twice
  private IElementType myNextType;
  /**
   * Meaningful only while myNextType is non-null.
   */
  private int myNextEnd;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEndOffset = endOffset;
    myTokenStart = startOffset;
    myTokenEnd = startOffset;
    // Drops any element left over from an earlier buffer, which advance would otherwise return
    // first.
    myNextType = null;
    // Reads the first token at once, so getTokenType is valid right after start.
    advance();
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    // An element found by the previous call is returned without searching again.
    if (myNextType != null) {
      myTokenType = myNextType;
      myTokenEnd = myNextEnd;
      myNextType = null;
      return;
    }
    if (myTokenStart >= myEndOffset) {
      myTokenType = null;
      return;
    }
    for (int i = myTokenStart; i < myEndOffset; i++) {
      int end = matchElement(i);
      if (end < 0) continue;
      // The hit is at the token start, so the element itself is the token; clearing the lookahead
      // keeps it from being returned twice.
      if (i == myTokenStart) {
        myTokenType = myNextType;
        myTokenEnd = end;
        myNextType = null;
      }
      else {
        // Example for "2006/01/02" from offset 4: '/' matches nothing, and at 5 "01" gives
        // ZERO_MONTH ending at 7, so this returns TEXT [4,5) and the next call returns ZERO_MONTH
        // [5,7) from the lookahead.
        myTokenType = GoTimeToken.TEXT;
        myTokenEnd = i;
        myNextEnd = end;
      }
      return;
    }
    // No element before the end: the rest is a single TEXT token.
    myTokenType = GoTimeToken.TEXT;
    myTokenEnd = myEndOffset;
  }

  /**
   * The end of the layout element starting at offset i, with its type in myNextType, or -1.
   */
  private int matchElement(int i) {
    // Cases that break out of the switch, and characters with no case, give -1, so the caller
    // treats that offset as text.
    switch (myBuffer.charAt(i)) {
      case 'J':
        if (startsWith(i, "Jan")) {
          if (startsWith(i, "January")) return found(GoTimeToken.LONG_MONTH, i + 7);
          // "Jan" followed by a lower-case letter, as in "Janx", matches nothing and the 'J' stays
          // text; at the layout's end isLowerCase is false, so a final "Jan" is a MONTH.
          if (!isLowerCase(i + 3)) return found(GoTimeToken.MONTH, i + 3);
        }
        break;
      case 'M':
        if (startsWith(i, "Mon")) {
          if (startsWith(i, "Monday")) return found(GoTimeToken.LONG_WEEK_DAY, i + 6);
          if (!isLowerCase(i + 3)) return found(GoTimeToken.WEEK_DAY, i + 3);
        }
        if (startsWith(i, "MST")) return found(GoTimeToken.TZ, i + 3);
        break;
      case '0':
        // The second digit indexes ZERO_TOKENS, so "04" gives the entry at 3, ZERO_MINUTE.
        if (i + 1 < myEndOffset && myBuffer.charAt(i + 1) >= '1' && myBuffer.charAt(i + 1) <= '6') {
          return found(ZERO_TOKENS[myBuffer.charAt(i + 1) - '1'], i + 2);
        }
        // Reached only when the second character is not '1' to '6', for example a second '0'.
        if (startsWith(i, "002")) return found(GoTimeToken.ZERO_YEAR_DAY, i + 3);
        break;
      case '1':
        if (startsWith(i, "15")) return found(GoTimeToken.HOUR, i + 2);
        // Any other '1' is a month number.
        return found(GoTimeToken.NUM_MONTH, i + 1);
      case '2':
        if (startsWith(i, "2006")) return found(GoTimeToken.LONG_YEAR, i + 4);
        return found(GoTimeToken.DAY, i + 1);
      case '_':
        // "_2006" is a literal '_' followed by the year, which the next step finds
        if (startsWith(i, "_2") && !startsWith(i, "_2006")) return found(GoTimeToken.UNDER_DAY, i + 2);
        if (startsWith(i, "__2")) return found(GoTimeToken.UNDER_YEAR, i + 3);
        break;
      case '3':
        return found(GoTimeToken.HOUR12, i + 1);
      case '4':
        return found(GoTimeToken.MINUTE, i + 1);
      case '5':
        return found(GoTimeToken.SECOND, i + 1);
      case 'P':
        if (startsWith(i, "PM")) return found(GoTimeToken.PM_BIG, i + 2);
        break;
      case 'p':
        if (startsWith(i, "pm")) return found(GoTimeToken.PM_SMALL, i + 2);
        break;
      case '-':
        return matchZone(i, NUMERIC_ZONES);
      case 'Z':
        return matchZone(i, ISO_ZONES);
      case '.':
      case ',':
        // A run followed by another digit is no fraction: in ".0001" the zeros end at the '1', so
        // the '.' and the next two '0's become text and "01" then matches ZERO_MONTH.
        if (i + 1 < myEndOffset && (myBuffer.charAt(i + 1) == '0' || myBuffer.charAt(i + 1) == '9')) {
          char digit = myBuffer.charAt(i + 1);
          int j = i + 1;
          while (j < myEndOffset && myBuffer.charAt(j) == digit) j++;
          if (j >= myEndOffset || !Character.isDigit(myBuffer.charAt(j))) {
            return found(digit == '0' ? GoTimeToken.FRAC_SECOND0 : GoTimeToken.FRAC_SECOND9, j);
          }
        }
        break;
    }
    return -1;
  }

  /**
   * Ordered by the second digit, '1' to '6', as the '0' case indexes it.
   */
  private static final GoTimeToken[] ZERO_TOKENS = {
    GoTimeToken.ZERO_MONTH, GoTimeToken.ZERO_DAY, GoTimeToken.ZERO_HOUR12,
    GoTimeToken.ZERO_MINUTE, GoTimeToken.ZERO_SECOND, GoTimeToken.ZERO_YEAR};

  // longest first, so that "-070000" is not taken for "-07"
  private static final GoTimeToken[] NUMERIC_ZONES = {
    GoTimeToken.NUM_COLON_SECONDS_TZ, GoTimeToken.NUM_SECONDS_TZ, GoTimeToken.NUM_COLON_TZ,
    GoTimeToken.NUM_TZ, GoTimeToken.NUM_SHORT_TZ};
  /**
   * Same longest-first order as NUMERIC_ZONES.
   */
  private static final GoTimeToken[] ISO_ZONES = {
    GoTimeToken.ISO_8601_COLON_SECONDS_TZ, GoTimeToken.ISO_8601_SECONDS_TZ, GoTimeToken.ISO_8601_COLON_TZ,
    GoTimeToken.ISO_8601_TZ, GoTimeToken.ISO_8601_SHORT_TZ};

  private int matchZone(int i, GoTimeToken @NotNull [] zones) {
    for (GoTimeToken zone : zones) {
      String text = zone.getExpectedText();
      // Zones without expected text are skipped; the first whose text starts at i wins.
      if (text != null && startsWith(i, text)) return found(zone, i + text.length());
    }
    return -1;
  }

  /**
   * Stores the type where advance reads it; every match goes through here, and a failed match
   * leaves myNextType untouched.
   */
  private int found(@NotNull IElementType type, int end) {
    myNextType = type;
    return end;
  }

  private boolean startsWith(int offset, @NotNull String prefix) {
    // Bounded by the end offset, not the buffer length, so nothing past the layout's range is
    // read.
    if (offset + prefix.length() > myEndOffset) return false;
    for (int k = 0; k < prefix.length(); k++) {
      if (myBuffer.charAt(offset + k) != prefix.charAt(k)) return false;
    }
    return true;
  }

  private boolean isLowerCase(int offset) {
    // Only ASCII a to z count, and past the end is false.
    if (offset >= myEndOffset) return false;
    char c = myBuffer.charAt(offset);
    return c >= 'a' && c <= 'z';
  }

  @Override
  public int getState() {
    // start ignores initialState and no state is carried between tokens apart from the lookahead,
    // so 0 is reported throughout.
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
