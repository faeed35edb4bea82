/*
 * Decides whether a string is a Go keyword or a Go identifier by lexing it. A string qualifies
 * only when the first token it produces covers the whole text.
 */
package com.selradex.refactor;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoNamesValidator implements NamesValidator {
  public static final GoNamesValidator INSTANCE = new GoNamesValidator();

  @Override
  public boolean isKeyword(@NotNull String name, @Nullable Project project) {
    return GoParserDefinition.Lazy.KEYWORDS.contains(getLexerType(name));
  }

  @Override
  public boolean isIdentifier(@NotNull String name, @Nullable Project project) {
    return getLexerType(name) == GoTypes.IDENTIFIER;
  }

  @Nullable
  private static IElementType getLexerType(@NotNull String text) {
    GoLexer lexer = new GoLexer();
    lexer.start(text);
    // For "foo bar" the first token ends at 3 while the length is 7, so null is returned and the
    // text is neither a keyword nor an identifier.
    return lexer.getTokenEnd() == text.length() ? lexer.getTokenType() : null;
  }
}
