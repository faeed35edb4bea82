/*
 * Plugs the Go template language into the IDE's parsing. The lexer splits text into tokens, and
 * the parser builds a tree rooted at FILE. createElement wraps each inner node through
 * GoTemplateTypes.Factory, and createFile makes the GoTemplateFile at the top.
 */
package com.selradex.template;

import com.selradex.template.psi.GoTemplateFile;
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

public class GoTemplateParserDefinition implements ParserDefinition {
  /**
   * A "/* ... *&#47;" comment inside an action; a dot type hint is written in one.
   */
  public static final IElementType COMMENT = new IElementType("COMMENT", GoTemplateLanguage.INSTANCE);
  public static final IFileElementType FILE = new IFileElementType("GO_TEMPLATE_FILE", GoTemplateLanguage.INSTANCE);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new GoTemplateLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new GoTemplateParser();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    // Listing COMMENT here makes the platform's parser builder skip it like whitespace, so the
    // grammar never has to expect it.
    return TokenSet.create(COMMENT);
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return GoTemplateTypes.STRINGS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Every node type the parser builds needs a branch in Factory, which otherwise throws
    // AssertionError.
    return GoTemplateTypes.Factory.createElement(node);
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new GoTemplateFile(viewProvider);
  }
}
