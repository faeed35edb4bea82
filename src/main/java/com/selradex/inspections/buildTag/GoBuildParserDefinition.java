/*
 * Plugs the build-constraint language into the platform's parsing: GoBuildLexer tokenizes,
 * GoBuildParser builds the tree under the GO_BUILD file node, createElement turns each composite
 * node into its PSI class, and createFile wraps the whole file in GoBuildFile.
 */
package com.selradex.inspections.buildTag;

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

public class GoBuildParserDefinition implements ParserDefinition {
  private static final IFileElementType FILE_ELEMENT_TYPE = new IFileElementType("GO_BUILD", GoBuildLanguage.INSTANCE);

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    return new GoBuildLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoBuildParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return FILE_ELEMENT_TYPE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    // No token type is declared a comment, so the builder skips none of the lexer's tokens as
    // comments.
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
    // Each of the five types the parser completes maps to one PSI class; any other type throws, so
    // a new element type made by GoBuildParser needs its own branch here.
    IElementType type = node.getElementType();
    if (type == GoBuildElementType.OR) return new GoBuildOrElement(node);
    if (type == GoBuildElementType.AND) return new GoBuildAndElement(node);
    if (type == GoBuildElementType.NOT) return new GoBuildNotElement(node);
    if (type == GoBuildElementType.PAR) return new GoBuildParElement(node);
    if (type == GoBuildElementType.TAG) return new GoBuildTagElement(node);
    throw new AssertionError("Unknown element type: " + type);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoBuildFile(viewProvider);
  }
}
