// Stand-in for the host: makes PSI builders over a text or over the text of a chameleon node.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory INSTANCE = new PsiBuilderFactory();

  @NotNull
  public static PsiBuilderFactory getInstance() {
    return INSTANCE;
  }

  @NotNull
  public PsiBuilder createBuilder(@NotNull ParserDefinition parserDefinition, @NotNull Lexer lexer, @NotNull CharSequence seq) {
    return new PsiBuilderImpl(null, lexer, parserDefinition.getWhitespaceTokens(), parserDefinition.getCommentTokens(), seq);
  }

  /** A builder over the chameleon's text, with the lexer of the chameleon's language. */
  @NotNull
  public PsiBuilder createBuilder(@Nullable Project project, @NotNull ASTNode chameleon) {
    return createBuilder(project, chameleon, null, languageOf(chameleon), chameleon.getChars());
  }

  @NotNull
  public PsiBuilder createBuilder(@Nullable Project project, @NotNull ASTNode chameleon, @Nullable Lexer lexer,
                                  @NotNull Language language, @NotNull CharSequence seq) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    Lexer actual = lexer != null ? lexer : definition.createLexer(project);
    return new PsiBuilderImpl(project, actual, definition.getWhitespaceTokens(), definition.getCommentTokens(), seq);
  }

  /** A file root takes the language of its file; other nodes that of their type. */
  @NotNull
  private static Language languageOf(@NotNull ASTNode chameleon) {
    PsiElement psi = chameleon.getPsi();
    Language language = psi != null ? psi.getLanguage() : chameleon.getElementType().getLanguage();
    return language == Language.ANY ? chameleon.getElementType().getLanguage() : language;
  }
}
