/*
 * Declares the colour keys that Go highlighting uses. Each key has its own external name, and most
 * also name a fallback key whose attributes apply until a colour scheme sets their own. Fallbacks
 * form chains: escapes lead to STRING or BAD_CHARACTER, kinds of names to IDENTIFIER, struct tag
 * parts to STRING, and build constraint parts and comment references to LINE_COMMENT. Changing the
 * colour of a key therefore also changes every key that falls back to it.
 */
package com.selradex.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The colour keys of Go code: tokens (used by the syntax highlighter) and kinds of names (used by
 * annotators), plus those of the struct tag, build constraint and comment reference languages.
 */
public final class GoSyntaxHighlightingColors {
  public static final TextAttributesKey LINE_COMMENT = createTextAttributesKey("GO_LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  /**
   * Block comments fall back to the line-comment default, so both comment kinds look alike until a
   * scheme sets them apart.
   */
  public static final TextAttributesKey BLOCK_COMMENT = createTextAttributesKey("GO_BLOCK_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("GO_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey STRING = createTextAttributesKey("GO_STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey NUMBER = createTextAttributesKey("GO_NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  /**
   * The keys from here to IDENTIFIER have no fallback, so they show as plain text until a scheme
   * gives them attributes.
   */
  public static final TextAttributesKey OPERATOR = createTextAttributesKey("GO_OPERATOR");
  public static final TextAttributesKey BRACES = createTextAttributesKey("GO_BRACES");
  public static final TextAttributesKey BRACKETS = createTextAttributesKey("GO_BRACKETS");
  public static final TextAttributesKey PARENTHESES = createTextAttributesKey("GO_PARENTHESES");
  public static final TextAttributesKey COMMA = createTextAttributesKey("GO_COMMA");
  public static final TextAttributesKey DOT = createTextAttributesKey("GO_DOT");
  public static final TextAttributesKey SEMICOLON = createTextAttributesKey("GO_SEMICOLON");
  public static final TextAttributesKey COLON = createTextAttributesKey("GO_COLON");
  public static final TextAttributesKey IDENTIFIER = createTextAttributesKey("GO_IDENTIFIER");
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("GO_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);
  /**
   * The escape keys must stay below STRING and BAD_CHARACTER. A static initializer that names a
   * later static field by its simple name does not compile.
   */
  public static final TextAttributesKey VALID_STRING_ESCAPE = createTextAttributesKey("GO_VALID_STRING_ESCAPE", STRING);
  public static final TextAttributesKey INVALID_STRING_ESCAPE = createTextAttributesKey("GO_INVALID_STRING_ESCAPE", BAD_CHARACTER);

  /**
   * Keys for kinds of names, which annotators apply over an identifier's token colour. Through
   * IDENTIFIER they look like any other name by default.
   */
  public static final TextAttributesKey PACKAGE = createTextAttributesKey("GO_PACKAGE", IDENTIFIER);
  public static final TextAttributesKey LOCAL_VARIABLE = createTextAttributesKey("GO_LOCAL_VARIABLE", IDENTIFIER);
  public static final TextAttributesKey FUNCTION_PARAMETER = createTextAttributesKey("GO_FUNCTION_PARAMETER", IDENTIFIER);
  public static final TextAttributesKey METHOD_RECEIVER = createTextAttributesKey("GO_METHOD_RECEIVER", IDENTIFIER);
  /**
   * Names that comment references point at fall back to the comment colour, so they blend into
   * their comment unless a scheme sets them.
   */
  public static final TextAttributesKey COMMENT_REFERENCE = createTextAttributesKey("GO_COMMENT_REFERENCE", LINE_COMMENT);

  /**
   * Every struct tag part falls back to STRING, so a tag looks like the plain string literal it
   * sits in until a scheme colours its parts.
   */
  public static final TextAttributesKey GO_TAG_KEY = createTextAttributesKey("GO_TAG_KEY", STRING);
  public static final TextAttributesKey GO_TAG_COLON = createTextAttributesKey("GO_TAG_COLON", STRING);
  public static final TextAttributesKey GO_TAG_VALUE = createTextAttributesKey("GO_TAG_VALUE", STRING);
  public static final TextAttributesKey GO_TAG_TEXT = createTextAttributesKey("GO_TAG_TEXT", STRING);

  /**
   * Build constraint parts fall back to LINE_COMMENT, since a constraint is written as a line
   * comment.
   */
  public static final TextAttributesKey GO_BUILD_TAG = createTextAttributesKey("GO_BUILD_TAG", LINE_COMMENT);
  public static final TextAttributesKey GO_BUILD_OPERATOR = createTextAttributesKey("GO_BUILD_OPERATOR", LINE_COMMENT);
  public static final TextAttributesKey GO_BUILD_PAREN = createTextAttributesKey("GO_BUILD_PAREN", LINE_COMMENT);

  /**
   * A private constructor, so the class only holds constants and is never instantiated.
   */
  private GoSyntaxHighlightingColors() {
  }
}
