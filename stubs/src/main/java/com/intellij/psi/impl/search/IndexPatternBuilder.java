// Stand-in for the host: tells the TODO index how to find the comments of a file.
package com.intellij.psi.impl.search;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexPatternBuilder {
  @Nullable
  Lexer getIndexingLexer(@NotNull PsiFile file);

  @Nullable
  TokenSet getCommentTokenSet(@NotNull PsiFile file);

  int getCommentStartDelta(IElementType tokenType);

  int getCommentEndDelta(IElementType tokenType);

  @NotNull
  default String getCharsAllowedInContinuationPrefix(@NotNull IElementType tokenType) {
    return "";
  }
}
