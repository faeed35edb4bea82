/*
 * Builds a flat tree from the tag lexer's tokens: each KEY, COLON, VALUE run becomes one ENTRY
 * node, every other token becomes its own TEXT node, and all of them sit under a root node of the
 * requested type.
 */
package com.selradex.inspections.tag;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class GoTagParser implements PsiParser {
  @NotNull
  @Override
  public ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker rootElement = builder.mark();
    IElementType tokenType;
    while ((tokenType = builder.getTokenType()) != null) {
      PsiBuilder.Marker element = builder.mark();
      // All three tokens must appear in this order, so a KEY followed by SPACE gives a TEXT node
      // for the key alone and no entry.
      if (tokenType == GoTagToken.KEY && builder.lookAhead(1) == GoTagToken.COLON && builder.lookAhead(2) == GoTagToken.VALUE) {
        builder.advanceLexer();
        builder.advanceLexer();
        builder.advanceLexer();
        element.done(GoTagElementType.ENTRY);
      }
      else {
        builder.advanceLexer();
        element.done(GoTagElementType.TEXT);
      }
    }
    rootElement.done(root);
    return builder.getTreeBuilt();
  }
}
