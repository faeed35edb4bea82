/*
 * Base token: a debug name returned by toString, plus a start-end range and the source text it was
 * cut from, both set after construction.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class GoFmtStringToken {
  private final String myDebugName;
  private int myStart;
  private int myEnd;
  private CharSequence myOriginalText;

  protected GoFmtStringToken(@NotNull @NonNls String name) {
    myDebugName = name;
  }

  public void setRange(int start, int end) {
    myStart = start;
    myEnd = end;
  }

  public int getStart() {
    return myStart;
  }

  public int getEnd() {
    return myEnd;
  }

  public void setOriginalText(@NotNull CharSequence originalText) {
    myOriginalText = originalText;
  }

  @NotNull
  public String getText() {
    // Returns empty text when no source is set or the range is inverted or out of bounds, instead
    // of throwing.
    if (myOriginalText != null && 0 <= myStart && myStart <= myEnd && myEnd <= myOriginalText.length()) {
      return myOriginalText.subSequence(myStart, myEnd).toString();
    }
    return "";
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
