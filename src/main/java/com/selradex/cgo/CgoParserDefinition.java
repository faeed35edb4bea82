/*
 * Gives the cgo language a parser definition that lexes with the highlighting lexer and builds a
 * flat tree, one root node spanning every token. No whitespace, comment or string tokens are
 * declared, each node becomes a generic wrapper element, and files are plain PSI files reporting
 * CgoFileType.
 */
package com.selradex.cgo;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class CgoParserDefinition implements ParserDefinition {

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // Reuses the highlighter's lexer, passing no file, so tokenization follows whatever
    // CgoSyntaxHighlighterFactory picks.
    return new CgoSyntaxHighlighterFactory().getSyntaxHighlighter(project, null).getHighlightingLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    // Consumes all tokens without building structure, then closes a single marker as the root, so
    // the tree has no inner nodes.
    return (root, builder) -> {
      PsiBuilder.Marker marker = builder.mark();
      while (!builder.eof()) {
        builder.advanceLexer();
      }
      marker.done(root);
      return builder.getTreeBuilt();
    };
  }

  /**
   * File node type bound to the cgo language instance looked up by class.
   */
  public static final IFileElementType FILE = new IFileElementType(Language.findInstance(CgoLanguage.class));

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return TokenSet.EMPTY;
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
    return new ASTWrapperPsiElement(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new PsiFileBase(viewProvider, CgoLanguage.INSTANCE) {
      @NotNull
      @Override
      public FileType getFileType() {
        return CgoFileType.INSTANCE;
      }

      @Override
      public String toString() {
        return "GCO File";
      }
    };
  }
}
