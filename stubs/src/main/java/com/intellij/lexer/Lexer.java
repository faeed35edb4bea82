// Stand-in for the host: splits a text into typed tokens, one at a time.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Lexer {
  public abstract void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState);

  public final void start(@NotNull CharSequence buf, int start, int end) {
    start(buf, start, end, 0);
  }

  public final void start(@NotNull CharSequence buf) {
    start(buf, 0, buf.length(), 0);
  }

  public abstract int getState();

  @Nullable
  public abstract IElementType getTokenType();

  public abstract int getTokenStart();

  public abstract int getTokenEnd();

  public abstract void advance();

  @NotNull
  public abstract CharSequence getBufferSequence();

  public abstract int getBufferEnd();

  @NotNull
  public String getTokenText() {
    return getBufferSequence().subSequence(getTokenStart(), getTokenEnd()).toString();
  }
}
