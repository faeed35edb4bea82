/*
 * Tells the IDE editor which Go token pairs match and where typing an opening bracket may get its
 * closer inserted. The three pairs sit in a shared array that getPairs returns as is. Auto-pairing
 * is allowed only when the token after the caret is whitespace, a comment, a separator, a closing
 * bracket, an opening brace, or nothing at all.
 */
package com.selradex.editor;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoBraceMatcher implements PairedBraceMatcher {
  /**
   * Only the curly pair is marked structural; parentheses and square brackets are not.
   */
  public static final BracePair[] PAIRS = {
    new BracePair(GoTypes.LBRACE, GoTypes.RBRACE, true),
    new BracePair(GoTypes.LPAREN, GoTypes.RPAREN, false),
    new BracePair(GoTypes.LBRACK, GoTypes.RBRACK, false)
  };

  @Override
  public BracePair @NotNull [] getPairs() {
    return PAIRS;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType contextType) {
    // contextType is the token right after the caret and is null when nothing follows. An opening
    // square bracket is also allowed in front of an opening parenthesis, for example typing [ just
    // before (x).
    return GoParserDefinition.Lazy.COMMENTS.contains(contextType) ||
           GoParserDefinition.Lazy.WHITESPACES.contains(contextType) ||
           contextType == GoTypes.SEMICOLON ||
           contextType == GoTypes.COMMA ||
           contextType == GoTypes.RPAREN ||
           contextType == GoTypes.RBRACK ||
           contextType == GoTypes.RBRACE ||
           contextType == GoTypes.LBRACE ||
           lbraceType == GoTypes.LBRACK && contextType == GoTypes.LPAREN ||
           null == contextType;
  }

  @Override
  public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    // Returns the brace offset itself, so the construct is taken to start at the brace and not at
    // any text before it.
    return openingBraceOffset;
  }
}
