// Stand-in for the host: a quote handler that also knows how string literals are concatenated.
package com.intellij.codeInsight.editorActions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public interface JavaLikeQuoteHandler extends QuoteHandler {
  TokenSet getConcatenatableStringTokenTypes();

  String getStringConcatenationOperatorRepresentation();

  TokenSet getStringTokenTypes();

  boolean isAppropriateElementTypeForLiteral(@NotNull IElementType tokenType);

  boolean needParenthesesAroundConcatenation(PsiElement element);

  default boolean canBeConcatenated(@NotNull PsiElement element) {
    return true;
  }
}
