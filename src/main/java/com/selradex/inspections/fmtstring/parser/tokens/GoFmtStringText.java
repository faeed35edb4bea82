/*
 * Single shared text marker: the private constructor makes INSTANCE the only one, so its range and
 * source setters do nothing and its getters report 0, 0 and empty text.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

import org.jetbrains.annotations.NotNull;

public final class GoFmtStringText extends GoFmtStringToken {
  public static final GoFmtStringText INSTANCE = new GoFmtStringText();

  private GoFmtStringText() {
    super("TEXT");
  }

  @Override
  public void setRange(int start, int end) {
  }

  @Override
  public int getStart() {
    return 0;
  }

  @Override
  public int getEnd() {
    return 0;
  }

  @Override
  public void setOriginalText(@NotNull CharSequence originalText) {
  }

  @NotNull
  @Override
  public String getText() {
    return "";
  }
}
