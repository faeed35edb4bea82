/*
 * Connects the tag language to the platform by supplying the tag lexer, the tag parser, one shared
 * file node type and the PSI classes for parsed nodes. No token type is declared as comment,
 * string literal or whitespace, so the builder skips nothing and SPACE tokens reach the parser,
 * which wraps them as TEXT nodes.
 */
package com.selradex.inspections.tag;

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

public class GoTagParserDefinition implements ParserDefinition {
  /**
   * One file element type shared by every tag file, so each parsed tag tree has the same root
   * type.
   */
  private static final IFileElementType FILE_ELEMENT_TYPE = new IFileElementType("GO_TAG_FILE", GoTagLanguage.INSTANCE);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new GoTagLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoTagParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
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
  public TokenSet getWhitespaceTokens() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Only ENTRY nodes become GoTagEntry; any other node, including TEXT, becomes GoTagText, so
    // code that reads entries must check the element class.
    IElementType type = node.getElementType();
    if (type == GoTagElementType.ENTRY) {
      return new GoTagEntry(node);
    }
    return new GoTagText(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoTagFile(viewProvider);
  }

}
