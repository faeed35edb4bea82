// Stand-in for the host: a pair of brace tokens the editor matches.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class BracePair {
  private final IElementType myLeftBrace;
  private final IElementType myRightBrace;
  private final boolean myStructural;

  public BracePair(@NotNull IElementType leftBrace, @NotNull IElementType rightBrace, boolean structural) {
    myLeftBrace = leftBrace;
    myRightBrace = rightBrace;
    myStructural = structural;
  }

  public @NotNull IElementType getLeftBraceType() {
    return myLeftBrace;
  }

  public @NotNull IElementType getRightBraceType() {
    return myRightBrace;
  }

  /** Whether the pair encloses a block of code (Enter between the two puts the right one on a line of its own). */
  public boolean isStructural() {
    return myStructural;
  }
}
