/*
 * Tells the platform how to turn go.mod text into a tree. It pairs a fresh VgoLexer and VgoParser
 * per request, uses VgoFileElementType as the root node type, and builds PSI nodes through
 * VgoTypes.Factory. The root is wrapped in a VgoFile. Line comments are declared here so the
 * platform can treat them apart from the tokens the parser sees.
 */
package com.selradex.vgo.mod;

import com.selradex.vgo.mod.parser.VgoParser;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.VgoTokenType;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.stub.type.VgoFileElementType;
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

public class VgoParserDefinition implements ParserDefinition {
  /**
   * This is the only token placed in COMMENTS, so it is the only token type the platform treats as
   * a comment in these files.
   */
  public static final IElementType COMMENT = new VgoTokenType("VGO_LINE_COMMENT");
  public static final TokenSet COMMENTS = TokenSet.create(COMMENT);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new VgoLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new VgoParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return VgoFileElementType.INSTANCE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return COMMENTS;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    // No token is reported as a string literal, so string-specific platform handling does not
    // apply to go.mod tokens.
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Every non-file node is mapped to its PSI class by the shared VgoTypes factory, keyed on the
    // node's element type.
    return VgoTypes.Factory.createElement(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new VgoFile(viewProvider);
  }
}
