/*
 * Builds a flat tree for a time layout: under the root, each lexer token becomes its own element,
 * typed TEXT for text fragments and PLACEHOLDER otherwise.
 */
package com.selradex.inspections.time;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoTimeParser implements PsiParser {
  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker rootElement = builder.mark();

    IElementType tokenType;
    while ((tokenType = builder.getTokenType()) != null) {
      PsiBuilder.Marker element = builder.mark();
      // Advancing before done makes each marker cover exactly one token.
      builder.advanceLexer();
      element.done(tokenType == GoTimeToken.TEXT ? GoTimeElementType.TEXT : GoTimeElementType.PLACEHOLDER);
    }

    rootElement.done(root);


    return builder.getTreeBuilt();
  }
}
