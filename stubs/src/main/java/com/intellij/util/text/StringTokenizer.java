// Stand-in for the host: StringTokenizer, splits a string at delimiter characters and tells where it stands.
package com.intellij.util.text;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class StringTokenizer {
  private final String myText;
  private final String myDelimiters;
  private final boolean myReturnDelimiters;
  private int myPosition;

  public StringTokenizer(@NotNull String text, @NotNull String delimiters, boolean returnDelimiters) {
    myText = text;
    myDelimiters = delimiters;
    myReturnDelimiters = returnDelimiters;
  }

  private boolean isDelimiter(int index) {
    return myDelimiters.indexOf(myText.charAt(index)) >= 0;
  }

  private int skipDelimiters(int from) {
    int i = from;
    if (!myReturnDelimiters) {
      while (i < myText.length() && isDelimiter(i)) i++;
    }
    return i;
  }

  public boolean hasMoreTokens() {
    return skipDelimiters(myPosition) < myText.length();
  }

  public @NotNull String nextToken() {
    int start = skipDelimiters(myPosition);
    if (start >= myText.length()) throw new NoSuchElementException();
    int end = start;
    if (myReturnDelimiters && isDelimiter(start)) {
      end = start + 1;
    }
    else {
      while (end < myText.length() && !isDelimiter(end)) end++;
    }
    myPosition = end;
    return myText.substring(start, end);
  }

  /** The offset just after the last token returned. */
  public int getCurrentPosition() {
    return myPosition;
  }
}
