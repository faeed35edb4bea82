package com.selradex.inspections.buildTag;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared scanning state of the two build constraint lexers: subclasses read the character at
 * myOffset in advance() and call one of the consume methods, or set myToken to null at the end.
 */
public abstract class GoBaseBuildLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myTokenStart;
  protected int myOffset;
  protected int myEndOffset;
  protected IElementType myToken;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myOffset = startOffset;
    myTokenStart = startOffset;
    myEndOffset = endOffset;
    myToken = null;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myToken;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myOffset;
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

  protected int charAt(int offset) {
    return offset < myEndOffset ? myBuffer.charAt(offset) : -1;
  }

  protected void consumeToken(int start, int end, @NotNull IElementType type) {
    myTokenStart = start;
    myOffset = end;
    myToken = type;
  }

  /**
   * One token for a run of spaces and tabs.
   */
  protected void consumeSpace(@NotNull IElementType type) {
    int end = myOffset;
    while (end < myEndOffset && (myBuffer.charAt(end) == ' ' || myBuffer.charAt(end) == '\t')) end++;
    consumeToken(myOffset, end, type);
  }

  /**
   * One token for a run of tag characters.
   */
  protected void consumeTag(@NotNull IElementType type) {
    int end = myOffset;
    while (end < myEndOffset && isValidTagChar(myBuffer.charAt(end))) end++;
    consumeToken(myOffset, end, type);
  }

  /**
   * As in go/build/constraint: letters, digits, '_' and '.'.
   */
  public static boolean isValidTagChar(int c) {
    return c == '_' || c == '.' || Character.isLetterOrDigit(c);
  }

  public static boolean isValidTag(@NotNull String tag) {
    if (tag.isEmpty()) return false;
    for (int i = 0; i < tag.length(); i++) {
      if (!isValidTagChar(tag.charAt(i))) return false;
    }
    return true;
  }
}
