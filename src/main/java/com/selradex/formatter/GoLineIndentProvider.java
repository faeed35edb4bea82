package com.selradex.formatter;

import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.intellij.formatting.Indent;
import com.intellij.lang.Language;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.impl.source.codeStyle.lineIndent.IndentCalculator;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider.IndentCalculatorFactory;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider.JavaLikeElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider.JavaLikeElement.*;

/**
 * The Go indent of a new line typed at an offset, worked out from the tokens before it. Subclasses
 * supply the text, the settings and the token positions.
 */
public abstract class GoLineIndentProvider {
  /** Go elements that the shared syntax elements have no name for. */
  private enum GoElement implements SemanticEditorPosition.SyntaxElement {
    RawString
  }

  public abstract @NotNull CharSequence getText();

  public abstract boolean isIndentOnEnterInRawStrings();

  public abstract @NotNull IndentCalculatorFactory getIndentCalculatorFactory();

  public abstract SemanticEditorPosition getPosition(int offset);

  public static @Nullable SemanticEditorPosition.SyntaxElement mapType(@NotNull IElementType tokenType) {
    if (tokenType == GoParserDefinition.Lazy.WS || tokenType == GoParserDefinition.Lazy.NLS) return Whitespace;
    if (tokenType == GoParserDefinition.Lazy.LINE_COMMENT) return LineComment;
    if (tokenType == GoParserDefinition.Lazy.MULTILINE_COMMENT) return BlockComment;
    if (tokenType == GoTypes.LBRACE) return BlockOpeningBrace;
    if (tokenType == GoTypes.LPAREN) return LeftParenthesis;
    if (tokenType == GoTypes.LBRACK) return ArrayOpeningBracket;
    if (tokenType == GoTypes.COLON) return Colon;
    if (tokenType == GoTypes.RAW_STRING) return GoElement.RawString;
    return null;
  }

  public static boolean isSuitableForLanguage(@NotNull Language language) {
    return language.is(GoLanguage.INSTANCE);
  }

  /**
   * The indent of a line started at the offset, or null to leave it to the formatter. A line after
   * an opening brace, parenthesis or bracket, or after the colon of a case or default clause, is
   * indented one more than the line of that token.
   */
  public @Nullable IndentCalculator getIndent(int offset) {
    IndentCalculatorFactory factory = getIndentCalculatorFactory();
    SemanticEditorPosition current = getPosition(offset);
    if (current.isAt(GoElement.RawString) && current.getStartOffset() < offset) {
      // The text of a raw string is taken as it is written, so by default nothing is added to it.
      return isIndentOnEnterInRawStrings() ? factory.createIndentCalculator(Indent.Type.NONE, offset - 1)
                                           : factory.createIndentCalculator(Indent.Type.NONE, -1);
    }
    if (offset == 0) return null;
    SemanticEditorPosition before = getPosition(offset - 1);
    before.moveBeforeOptionalMix(Whitespace, LineComment, BlockComment);
    if (before.isAtEnd()) return null;
    if (before.isAtAnyOf(BlockOpeningBrace, LeftParenthesis, ArrayOpeningBracket) ||
        before.isAt(Colon) && isCaseClauseLine(before.getStartOffset())) {
      return factory.createIndentCalculator(Indent.Type.NORMAL, before.getStartOffset());
    }
    return null;
  }

  /** Whether the line holding the offset starts with {@code case} or {@code default}. */
  private boolean isCaseClauseLine(int offset) {
    CharSequence text = getText();
    int start = offset;
    while (start > 0 && text.charAt(start - 1) != '\n') start--;
    while (start < offset && (text.charAt(start) == ' ' || text.charAt(start) == '\t')) start++;
    String line = text.subSequence(start, offset).toString();
    return startsWithWord(line, "case") || startsWithWord(line, "default");
  }

  private static boolean startsWithWord(@NotNull String line, @NotNull String word) {
    return line.startsWith(word) && (line.length() == word.length() || !Character.isJavaIdentifierPart(line.charAt(word.length())));
  }
}
