// Stand-in for the host: joins runs of adjacent tokens of the same type (from a given set) into one.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class MergingLexerAdapter extends LexerBase {
  private final Lexer myDelegate;
  private final TokenSet myTokensToMerge;
  private IElementType myTokenType;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  public MergingLexerAdapter(@NotNull Lexer original, @NotNull TokenSet tokensToMerge) {
    myDelegate = original;
    myTokensToMerge = tokensToMerge;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myDelegate.getBufferEnd();
  }

  private void locateToken() {
    if (myTokenType != null) return;
    IElementType type = myDelegate.getTokenType();
    myTokenStart = myDelegate.getTokenStart();
    myState = myDelegate.getState();
    if (type == null) {
      myTokenEnd = myTokenStart;
      return;
    }
    int end = myDelegate.getTokenEnd();
    myDelegate.advance();
    if (myTokensToMerge.contains(type)) {
      while (myDelegate.getTokenType() == type) {
        end = myDelegate.getTokenEnd();
        myDelegate.advance();
      }
    }
    myTokenEnd = end;
    myTokenType = type;
  }
}
