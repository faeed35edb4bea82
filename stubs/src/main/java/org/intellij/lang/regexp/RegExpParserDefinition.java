// Stand-in for the host: RegExpParserDefinition, the lexer, parser and file of regular expressions.
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import java.util.EnumSet;

public class RegExpParserDefinition implements ParserDefinition {
  private static final IFileElementType REGEXP_FILE = new IFileElementType("REGEXP_FILE", RegExpLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new RegExpLexer(EnumSet.allOf(RegExpCapability.class));
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new RegExpParser(EnumSet.allOf(RegExpCapability.class));
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return REGEXP_FILE;
  }

  @Override
  public @NotNull TokenSet getWhitespaceTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    // Every node, groups included, becomes a plain ASTWrapperPsiElement; IntelliJ's definition
    // creates a dedicated RegExp element class for each node type.
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new RegExpFile(viewProvider, RegExpLanguage.INSTANCE);
  }
}
