/*
 * Connects the time layout language to the platform by supplying its lexer, its parser and its
 * file node type. No token counts as a comment or string literal. createElement turns TEXT nodes
 * into GoTimeText and every other node into GoTimePlaceholder, which matches the two element types
 * GoTimeParser produces. createFile wraps each view provider in a GoTimeFile, the type the
 * parameter-info handler expects.
 */
package com.selradex.inspections.time;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class GoTimeParserDefinition implements ParserDefinition {
  /**
   * One shared root type for every time layout file, bound to GoTimeLanguage.
   */
  private static final IFileElementType FILE_ELEMENT_TYPE = new IFileElementType("GO_TIME_FILE", GoTimeLanguage.INSTANCE);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new GoTimeLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoTimeParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE_ELEMENT_TYPE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Anything other than TEXT, including PLACEHOLDER, falls through to GoTimePlaceholder.
    IElementType type = node.getElementType();
    if (type == GoTimeElementType.TEXT) {
      return new GoTimeText(node);
    }
    return new GoTimePlaceholder(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoTimeFile(viewProvider);
  }
}
