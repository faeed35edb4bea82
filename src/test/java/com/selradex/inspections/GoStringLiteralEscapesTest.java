package com.selradex.inspections;

import com.selradex.highlighting.GoStringLiteralLexer;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The lexer behind the string literal spec check: bad escapes come out as invalid tokens, good ones
 * as valid tokens.
 */
class GoStringLiteralEscapesTest {
  @Test
  void badEscapesAreInvalidTokens() {
    List<String> invalid = tokens("\"a\\q\\x4\\u12\"", true);
    assertEquals(List.of("\\q", "\\x4", "\\u12"), invalid);
  }

  @Test
  void goodEscapesAreValidTokens() {
    String literal = "\"tab\\t quote\\\" hex\\x41 octal\\101 \\u00e9 \\U0001F600\"";
    assertTrue(tokens(literal, true).isEmpty());
    assertEquals(List.of("\\t", "\\\"", "\\x41", "\\101", "\\u00e9", "\\U0001F600"), tokens(literal, false));
  }

  /** The texts of the invalid escape tokens (invalid), or of the valid ones. */
  private static List<String> tokens(String literal, boolean invalid) {
    GoStringLiteralLexer lexer = new GoStringLiteralLexer();
    lexer.start(literal);
    List<String> result = new ArrayList<>();
    for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
      boolean isInvalid = type == StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN ||
                          type == StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
      boolean isValid = type == StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
      if (invalid ? isInvalid : isValid) result.add(lexer.getTokenText());
    }
    return result;
  }
}
