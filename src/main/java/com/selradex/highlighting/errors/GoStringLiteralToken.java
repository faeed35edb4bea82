/*
 * Immutable record of one lexer token: its element type, its text, its range within the literal,
 * and the same range shifted to file offsets. GoStringLiteralLexerAdapter's iterator creates one
 * per token, and the getters return the stored values unchanged.
 */
package com.selradex.highlighting.errors;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoStringLiteralToken {
  private final IElementType myType;
  private final String myText;
  private final TextRange myRange;
  private final TextRange myAbsoluteRange;

  public GoStringLiteralToken(@NotNull IElementType type, @NotNull String text, @NotNull TextRange range,
                              @NotNull TextRange absoluteRange) {
    myType = type;
    myText = text;
    myRange = range;
    myAbsoluteRange = absoluteRange;
  }

  @NotNull
  public IElementType getType() {
    return myType;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  @NotNull
  public TextRange getRange() {
    return myRange;
  }

  @NotNull
  public TextRange getAbsoluteRange() {
    return myAbsoluteRange;
  }
}
