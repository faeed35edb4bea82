// Stand-in for the host: adapts a JFlex-style lexer to the Lexer API.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class FlexAdapter extends LexerBase {
  private final FlexLexer myFlex;
  private IElementType myTokenType;
  private CharSequence myText;
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private int myState;

  public FlexAdapter(@NotNull FlexLexer flex) {
    myFlex = flex;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myFlex.reset(myText, startOffset, endOffset, initialState);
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
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  protected void locateToken() {
    if (myTokenType != null) return;
    myTokenStart = myTokenEnd;
    // The state is the one in force before the token, so lexing can restart from here.
    myState = myFlex.yystate();
    if (myTokenStart >= myBufferEnd) return;
    try {
      myTokenType = myFlex.advance();
      myTokenEnd = myFlex.getTokenEnd();
    }
    catch (IOException e) {
      // An IOException from the lexer ends lexing here with an IllegalStateException, unlike the
      // host's adapter, which logs the failure and gives one bad-character token running to the
      // buffer end.
      throw new IllegalStateException(e);
    }
    if (myTokenType == null) myTokenEnd = myTokenStart;
  }

  @Override
  public String toString() {
    return "FlexAdapter for " + myFlex.getClass().getName();
  }
}
