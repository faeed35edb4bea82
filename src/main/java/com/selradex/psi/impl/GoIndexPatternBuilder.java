package com.selradex.psi.impl;

import com.selradex.GoParserDefinition;
import com.selradex.psi.GoFile;
import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.search.IndexPatternBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIndexPatternBuilder implements IndexPatternBuilder {
  @Nullable
  @Override
  public Lexer getIndexingLexer(@NotNull PsiFile file) {
    // Only Go files get a lexer; any other file yields null.
    return file instanceof GoFile ? ((GoFile)file).getParserDefinition().createLexer(file.getProject()) : null;
  }

  @Nullable
  @Override
  public TokenSet getCommentTokenSet(@NotNull PsiFile file) {
    return GoParserDefinition.Lazy.COMMENTS;
  }

  @Override
  public int getCommentStartDelta(IElementType tokenType) {
    return 2;
  }

  @Override
  public int getCommentEndDelta(IElementType tokenType) {
    return tokenType == GoParserDefinition.Lazy.MULTILINE_COMMENT ? 2 : 0;
  }

  @NotNull
  @Override
  public String getCharsAllowedInContinuationPrefix(@NotNull IElementType tokenType) {
    // Lets a leading "*" on continuation lines of block comments be skipped.
    return tokenType == GoParserDefinition.Lazy.MULTILINE_COMMENT ? "*" : "";
  }
}
