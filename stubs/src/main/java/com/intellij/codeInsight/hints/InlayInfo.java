// Stand-in for the host: a hint text shown inline at an offset of the code.
package com.intellij.codeInsight.hints;

import org.jetbrains.annotations.NotNull;

public class InlayInfo {
  private final String myText;
  private final int myOffset;

  public InlayInfo(@NotNull String text, int offset) {
    myText = text;
    myOffset = offset;
  }

  public @NotNull String getText() {
    return myText;
  }

  public int getOffset() {
    return myOffset;
  }

  @Override
  public String toString() {
    return myOffset + ": " + myText;
  }
}
