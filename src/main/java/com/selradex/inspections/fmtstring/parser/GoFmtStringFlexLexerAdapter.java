/*
 * Wraps a scanner so that token type, start and end can be read any number of times: each getter
 * first calls locateToken, which pulls a token only when none is cached, and advance clears the
 * cache so the next read moves on. start must be called before any getter.
 */
package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFmtStringFlexLexerAdapter {

  private static final Logger LOG = Logger.getInstance(GoFmtStringFlexLexerAdapter.class);

  private final GoFmtStringFlexLexer myFlex;

  private GoFmtStringToken myTokenType;
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private boolean myFailed;

  public GoFmtStringFlexLexerAdapter(@NotNull GoFmtStringFlexLexer flex) {
    myFlex = flex;
  }

  public void start(@NotNull CharSequence buffer) {
    myTokenEnd = myTokenStart = 0;
    myBufferEnd = buffer.length();
    myFlex.reset(buffer, 0, buffer.length(), 0);
    myTokenType = null;
  }

  @Nullable
  public GoFmtStringToken getTokenType() {
    locateToken();
    return myTokenType;
  }

  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  public int getTokenEnd() {
    locateToken();
    return myTokenEnd;
  }

  public void advance() {
    locateToken();
    myTokenType = null;
  }

  /**
   * Each token starts where the previous one ended, so tokens tile the buffer without gaps. After
   * a failure, start lands on the buffer end and the type stays null, which ends the caller's
   * loop.
   */
  private void locateToken() {
    if (myTokenType != null) return;
    myTokenStart = myTokenEnd;
    if (myFailed) return;
    try {
      myTokenType = myFlex.advance();
      myTokenEnd = myFlex.getTokenEnd();
    }
    catch (ProcessCanceledException e) {
      throw e;
    }
    catch (Throwable e) {
      myFailed = true;
      myTokenType = new GoFmtStringBadPlaceholder();
      myTokenEnd = myBufferEnd;
      LOG.warn(myFlex.getClass().getName(), e);
    }
  }
}
