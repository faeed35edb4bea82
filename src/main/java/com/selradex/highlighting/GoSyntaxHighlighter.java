/*
 * Maps each Go token type to a colour key for the editor. A static table is filled once when the
 * class loads. It ties token types from the parser definition and GoTypes to keys from
 * GoSyntaxHighlightingColors. The editor lexes text with a new GoLexer and asks for the keys of
 * each token it gets. A token type missing from the table gets no key, so it keeps the default
 * text colour.
 */
package com.selradex.highlighting;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.lexer.GoLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Colours Go tokens: comments, keywords, literals, operators and punctuation.
 */
public class GoSyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * Holds one key per token type. Because fillMap puts each type in turn, a type passed in two
   * calls keeps the key of the later one. The three OPERATOR calls use the same key, so an overlap
   * between their sets changes nothing.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

  static {
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.LINE_COMMENT, GoParserDefinition.Lazy.LINE_COMMENT);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.BLOCK_COMMENT, GoParserDefinition.Lazy.MULTILINE_COMMENT);
    // Keyword, literal and operator membership comes from the token sets of the parser
    // definition's Lazy holder, so adding a token there colours it here.
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.KEYWORD, GoParserDefinition.Lazy.KEYWORDS.getTypes());
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.STRING, GoParserDefinition.Lazy.STRING_LITERALS.getTypes());
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.NUMBER, GoParserDefinition.Lazy.NUMBERS.getTypes());
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.OPERATOR, GoParserDefinition.Lazy.OPERATORS.getTypes());
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.OPERATOR, GoParserDefinition.Lazy.ASSIGN_OPERATOR_TYPES.getTypes());
    // These operator tokens are added by name, beside the two operator sets above.
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.OPERATOR, GoTypes.NOT, GoTypes.ARROW, GoTypes.PLUS_PLUS, GoTypes.MINUS_MINUS,
            GoTypes.TRIPLE_DOT, GoTypes.TILDE);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.BRACES, GoTypes.LBRACE, GoTypes.RBRACE);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.BRACKETS, GoTypes.LBRACK, GoTypes.RBRACK);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.PARENTHESES, GoTypes.LPAREN, GoTypes.RPAREN);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.COMMA, GoTypes.COMMA);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.DOT, GoTypes.DOT);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.SEMICOLON, GoTypes.SEMICOLON);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.COLON, GoTypes.COLON);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.IDENTIFIER, GoTypes.IDENTIFIER);
    // The platform's token type for characters the lexer could not match.
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.BAD_CHARACTER, TokenType.BAD_CHARACTER);
    // These escape token types are the ones GoStringLiteralLexer yields for the inside of a string
    // literal. The two invalid kinds share one colour.
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.VALID_STRING_ESCAPE, StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN);
    fillMap(ATTRIBUTES, GoSyntaxHighlightingColors.INVALID_STRING_ESCAPE, StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN,
            StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN);
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // A new lexer on each call, because a lexer holds the position of its current token and cannot
    // serve two passes at once.
    return new GoLexer();
  }

  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // An unmapped type gives null from the map, and pack turns null into an empty array, meaning
    // no highlighting.
    return pack(ATTRIBUTES.get(tokenType));
  }
}
