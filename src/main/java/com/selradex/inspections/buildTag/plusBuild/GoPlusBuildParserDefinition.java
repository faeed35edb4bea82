/*
 * Connects the plus-build language to the IDE's parsing framework. Each request gets a new lexer
 * and parser, and every file root uses one shared element type tied to the language. No tokens
 * count as comments or string literals. createElement turns the four composite node types OR, AND,
 * NOT and TAG into PSI classes, so a parser that emits a new node type needs a matching branch
 * there.
 */
package com.selradex.inspections.buildTag.plusBuild;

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

public class GoPlusBuildParserDefinition implements ParserDefinition {
  /**
   * One static instance, so every plus-build file root carries the identical element type.
   */
  @NotNull private static final IFileElementType FILE_ELEMENT_TYPE = 
    new IFileElementType("GO_PLUS_BUILD", GoPlusBuildLanguage.INSTANCE);
  
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new GoPlusBuildLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoPlusBuildParser();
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
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == GoPlusBuildElementType.OR) {
      return new GoPlusBuildOrElement(node);
    } else if (type == GoPlusBuildElementType.AND) {
      return new GoPlusBuildAndElement(node);
    } else if (type == GoPlusBuildElementType.NOT) {
      return new GoPlusBuildNotElement(node);
    } else if (type == GoPlusBuildElementType.TAG) {
      return new GoPlusBuildTagElement(node);
    }
    // Any node type other than the four above ends here, so the parser and this mapping must
    // agree.
    throw new AssertionError("Unknown element type: " + type);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoPlusBuildFile(viewProvider);
  }
}
