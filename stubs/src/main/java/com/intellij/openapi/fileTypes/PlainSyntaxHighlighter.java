// Stand-in for the host: PlainSyntaxHighlighter, highlights a text as one plain token.
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlainSyntaxHighlighter extends SyntaxHighlighterBase {
  /** The type of the one token a plain text is made of. */
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", com.intellij.lang.Language.ANY);

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private int myBufferEnd;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myStart = startOffset;
        myEnd = endOffset;
        myBufferEnd = endOffset;
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public @Nullable IElementType getTokenType() {
        return myStart < myEnd ? PLAIN_TEXT : null;
      }

      @Override
      public int getTokenStart() {
        return myStart;
      }

      @Override
      public int getTokenEnd() {
        return myEnd;
      }

      @Override
      public void advance() {
        myStart = myEnd;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myBufferEnd;
      }
    };
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // Empty here, so plain text gets no style; IntelliJ gives each token the TEXT highlighter
    // color.
    return EMPTY;
  }
}
