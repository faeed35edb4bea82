/*
 * Immutable pair of a comment token's kind and its text range; only this package can create one,
 * through the package-private constructor.
 */
package com.selradex.comments;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public class GoCommentToken {

  private final GoCommentTokenType myType;
  private final TextRange myRange;

  GoCommentToken(@NotNull GoCommentTokenType type, @NotNull TextRange range) {
    myType = type;
    myRange = range;
  }

  @NotNull
  public GoCommentTokenType getType() {
    return myType;
  }

  @NotNull
  public TextRange getRange() {
    return myRange;
  }
}
