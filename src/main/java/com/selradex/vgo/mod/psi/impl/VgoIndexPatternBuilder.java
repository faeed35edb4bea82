package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.VgoParserDefinition;
import com.selradex.vgo.mod.psi.VgoFile;
import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.search.IndexPatternBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoIndexPatternBuilder implements IndexPatternBuilder {
  @Override
  public @Nullable Lexer getIndexingLexer(@NotNull PsiFile file) {
    return file instanceof VgoFile ? ((VgoFile)file).getParserDefinition().createLexer(file.getProject()) : null;
  }

  @Override
  public @Nullable TokenSet getCommentTokenSet(@NotNull PsiFile file) {
    return VgoParserDefinition.COMMENTS;
  }

  @Override
  public int getCommentStartDelta(IElementType tokenType) {
    // Every comment token, whatever its type, has its first two characters skipped before matching
    // begins.
    return 2;
  }

  @Override
  public int getCommentEndDelta(IElementType tokenType) {
    // Nothing is trimmed from the end of a comment token.
    return 0;
  }
}
