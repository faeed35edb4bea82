/*
 * Parses Go regular expressions with the platform's RegExp lexer and parser, limited to a fixed
 * set of syntax capabilities, and produces RegExp files tagged with the Go regexp language.
 */
package com.selradex.regexp;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;

import java.util.EnumSet;

import org.intellij.lang.regexp.RegExpCapability;
import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpLexer;
import org.intellij.lang.regexp.RegExpParser;
import org.intellij.lang.regexp.RegExpParserDefinition;
import org.jetbrains.annotations.NotNull;

public class GoRegExpParserDefinition extends RegExpParserDefinition {
  /**
   * A separate file node type keeps Go regexp files distinct from files of the base RegExp
   * language.
   */
  private static final IFileElementType GO_REGEXP_FILE = new IFileElementType("GO_REGEXP_FILE", GoRegExpLanguage.INSTANCE);
  /**
   * The same capability set goes to both the lexer and the parser, so the parser accepts exactly
   * the token forms that the lexer emits.
   */
  private final EnumSet<RegExpCapability> CAPABILITIES =
    EnumSet.of(RegExpCapability.UNICODE_CATEGORY_SHORTHAND,
               RegExpCapability.CARET_NEGATED_PROPERTIES,
               RegExpCapability.EXTENDED_UNICODE_CHARACTER,
               RegExpCapability.OCTAL_NO_LEADING_ZERO,
               RegExpCapability.DANGLING_METACHARACTERS,
               RegExpCapability.POSIX_BRACKET_EXPRESSIONS);

  @NotNull
  public Lexer createLexer(Project project) {
    return new RegExpLexer(CAPABILITIES);
  }

  @NotNull
  public PsiParser createParser(Project project) {
    return new RegExpParser(CAPABILITIES);
  }

  @NotNull
  public IFileElementType getFileNodeType() {
    return GO_REGEXP_FILE;
  }

  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    // The file carries GoRegExpLanguage, which matches the language of the file node type above.
    return new RegExpFile(viewProvider, GoRegExpLanguage.INSTANCE);
  }
}
