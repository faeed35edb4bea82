// Stand-in for the host: RegExpSyntaxHighlighterFactory, colours the parts of a regular expression.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.EnumSet;

public class RegExpSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  private final Language myLanguage;

  public RegExpSyntaxHighlighterFactory(@NotNull Language language) {
    myLanguage = language;
  }

  @Override
  public @NotNull SyntaxHighlighter getSyntaxHighlighter(@Nullable Project project, @Nullable VirtualFile virtualFile) {
    return new SyntaxHighlighterBase() {
      @Override
      public @NotNull Lexer getHighlightingLexer() {
        // The lexer always gets every capability and myLanguage plays no part, so every dialect is
        // coloured alike; IntelliJ takes the lexer from the language's parser definition.
        return new RegExpLexer(EnumSet.allOf(RegExpCapability.class));
      }

      @Override
      public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        if (tokenType == RegExpLexer.ESCAPE || tokenType == RegExpLexer.CLASS) return pack(DefaultLanguageHighlighterColors.KEYWORD);
        if (tokenType == RegExpLexer.QUANTIFIER) return pack(DefaultLanguageHighlighterColors.NUMBER);
        if (tokenType == RegExpLexer.CHARACTER) return pack(DefaultLanguageHighlighterColors.STRING);
        return pack(null);
      }
    };
  }
}
