/*
 * Supplies the editor's brace pairing for this language: parentheses and square brackets, neither
 * marked structural, may be paired before any token type, and a construct is taken to start at its
 * opening brace itself.
 */
package com.selradex.vgo.mod.editor;

import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoBraceMatcher implements PairedBraceMatcher {
  /**
   * Shared array handed back unchanged by every getPairs call.
   */
  public static final BracePair[] PAIRS = {
    new BracePair(VgoTypes.LPAREN, VgoTypes.RPAREN, false),
    new BracePair(VgoTypes.LBRACK, VgoTypes.RBRACK, false)
  };
  
  @Override
  public BracePair @NotNull [] getPairs() {
    return PAIRS;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    return true;
  }

  @Override
  public int getCodeConstructStart(final PsiFile file, final int openingBraceOffset) {
    return openingBraceOffset;
  }
}
