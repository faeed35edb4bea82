/*
 * Decides which characters the editor treats as quotes in Go code and which string tokens may be
 * split and joined with "+". The quote tests combine the base token-set check over string, raw
 * string, char and bad-character tokens with two extra cases: a double or single quote inside a
 * raw string token, and a double quote or backtick inside a line comment that GoEmbedComment
 * accepts as an embed directive. Concatenation is limited to STRING tokens inside a
 * GoStringLiteral that is not part of an import spec.
 */
package com.selradex.editor;

import com.selradex.GoParserDefinition;
import com.selradex.directiveComment.GoEmbedComment;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoStringLiteral;
import com.intellij.codeInsight.editorActions.JavaLikeQuoteHandler;
import com.intellij.codeInsight.editorActions.SimpleTokenSetQuoteHandler;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;

import static com.selradex.GoTypes.CHAR;
import static com.selradex.GoTypes.RAW_STRING;
import static com.selradex.GoTypes.STRING;
import static com.intellij.psi.StringEscapesTokenTypes.STRING_LITERAL_ESCAPES;

public class GoQuoteHandler extends SimpleTokenSetQuoteHandler implements JavaLikeQuoteHandler {
  /**
   * Holds only STRING, so raw strings and chars are never reported as string or concatenatable
   * token types here.
   */
  private static final TokenSet SINGLE_LINE_LITERALS = TokenSet.create(STRING);

  public GoQuoteHandler() {
    super(STRING, RAW_STRING, CHAR, TokenType.BAD_CHARACTER);
  }

  @Override
  public boolean isOpeningQuote(HighlighterIterator iterator, int offset) {
    // An escape token right before the current one means the quote is escaped and opens nothing;
    // the raw-string and embed-comment cases skip this check.
    return isQuoteInRawString(iterator, offset) ||
           super.isOpeningQuote(iterator, offset) && !prevIsEscapeSequence(iterator) ||
           isQuoteInGoEmbedComment(iterator, offset);
  }

  @Override
  public boolean isClosingQuote(HighlighterIterator iterator, int offset) {
    return isQuoteInRawString(iterator, offset) ||
           super.isClosingQuote(iterator, offset) ||
           isQuoteInGoEmbedComment(iterator, offset);
  }

  @Override
  public boolean hasNonClosedLiteral(Editor editor, HighlighterIterator iterator, int offset) {
    // An embed directive comment also counts as an unclosed literal, so a quote typed in it is
    // handled like one in an unfinished string.
    return super.hasNonClosedLiteral(editor, iterator, offset) || isGoEmbedComment(iterator);
  }

  private static boolean isQuoteInRawString(HighlighterIterator iterator, int offset) {
    if (iterator.getTokenType() == RAW_STRING) {
      Document document = iterator.getDocument();
      if (document != null) {
        // The offset must lie inside the document, or charAt throws.
        char c = document.getCharsSequence().charAt(offset);
        return c == '"' || c == '\'';
      }
    }
    return false;
  }

  private static boolean prevIsEscapeSequence(HighlighterIterator iterator) {
    if (!iterator.atEnd()) {
      // Stepping back then forward leaves the iterator on the original token for the caller; atEnd
      // after retreat means there was no previous token.
      iterator.retreat();
      boolean result = !iterator.atEnd() && STRING_LITERAL_ESCAPES.contains(iterator.getTokenType());
      iterator.advance();
      return result;
    }
    return false;
  }

  private static boolean isQuoteInGoEmbedComment(HighlighterIterator iterator, int offset) {
    Document document = iterator.getDocument();
    if (document == null) return false;
    char c = document.getCharsSequence().charAt(offset);
    return (c == '"' || c == '`') && isGoEmbedComment(iterator);
  }

  private static boolean isGoEmbedComment(HighlighterIterator iterator) {
    // The whole comment token, from its start to its end, is passed to the embed check.
    if (iterator.getTokenType() != GoParserDefinition.Lazy.LINE_COMMENT) return false;
    Document document = iterator.getDocument();
    return document != null && GoEmbedComment.isEmbedComment(document.getCharsSequence().subSequence(iterator.getStart(), iterator.getEnd()));
  }

  @NotNull
  @Override
  public TokenSet getConcatenatableStringTokenTypes() {
    return SINGLE_LINE_LITERALS;
  }

  @Override
  public boolean needParenthesesAroundConcatenation(PsiElement element) {
    // Concatenation is never wrapped in parentheses.
    return false;
  }

  @Override
  public boolean canBeConcatenated(@NotNull PsiElement element) {
    IElementType type = PsiUtilCore.getElementType(element);
    if (type != STRING) return false;
    PsiElement parent = element.getParent();
    // Import paths are excluded, so a path such as "fmt" in an import spec cannot be split.
    return parent instanceof GoStringLiteral && !(parent.getParent() instanceof GoImportSpec);
  }

  @Override
  public String getStringConcatenationOperatorRepresentation() {
    return "+";
  }

  @Override
  public TokenSet getStringTokenTypes() {
    return SINGLE_LINE_LITERALS;
  }

  @Override
  public boolean isAppropriateElementTypeForLiteral(@NotNull IElementType tokenType) {
    // Accepts every token type.
    return true;
  }
}
