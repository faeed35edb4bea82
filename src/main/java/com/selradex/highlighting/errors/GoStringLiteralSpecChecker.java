package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.highlighting.GoStringLiteralLexer;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.psi.GoStringLiteral;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionMessageWithI18n.message;
import static com.intellij.psi.StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
import static com.intellij.psi.StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
import static com.intellij.psi.StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;

public class GoStringLiteralSpecChecker extends GoSpecCheckerBase {

  public GoStringLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitStringLiteral(@NotNull GoStringLiteral literal) {
    if (literal.getRawString() != null) return;

    // An unterminated literal reports one error for the whole literal and skips escape checks,
    // whose ranges would be unreliable.
    if (isNewLineInString(literal)) {
      myHolder.newErrorAnnotation(literal, message("go.error.annotator.new.line.in.string")).create();
      return;
    }

    // Without a backslash there can be no escape sequence, so lexing is skipped.
    if (!literal.textContains('\\')) return;

    for (Pair<TextRange, GoInspectionMessage> problem : findProblems(new GoStringLiteralLexerAdapter(literal))) {
      createErrorAnnotation(literal, problem.first, problem.second);
    }
  }

  private static boolean isNewLineInString(@NotNull GoStringLiteral literal) {
    int length = literal.getTextLength();
    // A length of 1 is a lone opening quote.
    if (length == 1) return true;

    CharSequence chars = getChars(literal);
    if (chars.length() > 0 && chars.charAt(chars.length() - 1) != '"') return true;

    // Text of the form "\" ends with a quote, but that quote is escaped, so the literal is still
    // open.
    return length == 3 && literal.textMatches("\"\\\"");
  }

  @NotNull
  public static List<Pair<TextRange, GoInspectionMessage>> findProblems(@NotNull GoStringLiteralLexer lexer) {
    List<Pair<TextRange, GoInspectionMessage>> errors = new ArrayList<>();

    IElementType type;
    while ((type = lexer.getTokenType()) != null) {
      if (type == INVALID_UNICODE_ESCAPE_TOKEN) {
        errors.add(Pair.create(lexer.getTokenRange(), invalidEscapeSequenceMessage(lexer.getTokenText())));
      }
      else if (type == INVALID_CHARACTER_ESCAPE_TOKEN) {
        String txt = lexer.getTokenText();
        // A backslash followed only by decimal digits, for example \8, gets the octal message and
        // not the generic one.
        if (txt.startsWith("\\") && containsDigitsOnly(txt.substring(1))) {
          errors.add(Pair.create(lexer.getTokenRange(), message("go.error.annotator.bad.octal.escape")));
        }
        else {
          errors.add(Pair.create(lexer.getTokenRange(), message("go.error.annotator.invalid.escape.sequence")));
        }
      }
      else if (type == VALID_STRING_ESCAPE_TOKEN) {
        final GoInspectionMessage problem = checkEscapeSequence(lexer.getTokenText(), false, false);
        if (problem != null) {
          errors.add(Pair.create(lexer.getTokenRange(), problem));
        }
      }

      lexer.advance();
      // Lets a cancelled highlighting pass stop inside long literals.
      ProgressManager.checkCanceled();
    }

    return errors;
  }

  @NotNull
  private static CharSequence getChars(@NotNull GoStringLiteral literal) {
    return Optional.of(literal)
      .map(GoStringLiteral::getString)
      .map(o -> ObjectUtils.tryCast(o, LeafPsiElement.class))
      .map(LeafPsiElement::getChars)
      .orElse("");
  }

  @NotNull
  private static GoInspectionMessage invalidEscapeSequenceMessage(@NotNull String tokenText) {
    if (tokenText.startsWith("\\x")) {
      return message("go.error.annotator.invalid.hex.escape.sequence.syntax");
    }
    if (tokenText.startsWith("\\u")) {
      return message("go.error.annotator.invalid.unicode.escape.sequence.syntax");
    }
    if (tokenText.startsWith("\\U")) {
      return message("go.error.annotator.invalid.long.unicode.escape.sequence.syntax");
    }
    return message("go.error.annotator.invalid.escape.sequence");
  }

  // Returns the problem found in the escape sequence, or null if there is none;
  // fullCheck also validates the escape syntax itself
  @Nullable
  public static GoInspectionMessage checkEscapeSequence(@NotNull String text, boolean fullCheck, boolean isRune) {
    assert text.startsWith("\\");
    // x is for a single byte
    // 0-9 for octal numeric up to \377
    if (fullCheck && text.startsWith("\\x")) {
      if (text.length() == 4 && containsHexDigitsOnly(text.substring(2))) return null;
      return message("go.error.annotator.invalid.hex.escape.sequence.syntax");
    }

    if (text.startsWith("\\u")) {
      String substr = text.substring(2);
      if (fullCheck && (substr.length() != 4 || !containsHexDigitsOnly(substr))) {
        return message("go.error.annotator.invalid.unicode.escape.sequence.syntax");
      }
      // Without fullCheck the caller must supply exactly four hex digits.
      assert substr.length() == 4;
      if (isSurrogateCodePoint(substr)) {
        return message("go.error.annotator.invalid.unicode.code.point");
      }
      return null;
    }

    if (text.startsWith("\\U")) {
      String substr = text.substring(2);
      if (fullCheck && (substr.length() != 8 || !containsHexDigitsOnly(substr))) {
        return message("go.error.annotator.invalid.long.unicode.escape.sequence.syntax");
      }
      assert substr.length() == 8;
      if (substr.startsWith("0000") && isSurrogateCodePoint(substr.substring(4))) {
        return message("go.error.annotator.invalid.unicode.code.point");
      }
      // Example: \U00110000 parses to 0x110000 > 0x10FFFF and is rejected; a value beginning with
      // 000 is at most 0xFFFFF and can never be too large.
      if (!substr.startsWith("000") && Long.parseLong(substr, 16) > /* max valid code point = */ 0x10FFFF) {
        return message("go.error.annotator.invalid.unicode.code.point");
      }
      return null;
    }

    if (text.length() > 1 && StringUtil.isDecimalDigit(text.charAt(1))) {
      char firstDigit = text.charAt(1);
      // Octal must be exactly three digits with the first in 0-3, so \377 (255) passes and \400
      // fails.
      if (text.length() == 4 && '0' <= firstDigit && firstDigit <= '3' && containsOctalDigitsOnly(text.substring(2))) {
        return null;
      }
      return message("go.error.annotator.bad.octal.escape");
    }

    if (fullCheck) {
      return !isValidSingleCharEscape(text, isRune) ? message("go.error.annotator.invalid.escape.sequence") : null;
    }

    // Without fullCheck only the wrong quote is flagged: \' in a string, or \" in a rune.
    return text.equals(isRune ? "\\\"" : "\\'") ? message("go.error.annotator.invalid.escape.sequence") : null;
  }

  /**
   * Takes four hex digits and is true for D800-DFFF, meaning first digit D and second digit 8-F.
   */
  private static boolean isSurrogateCodePoint(@NotNull String codePoint) {
    assert codePoint.length() == 4;
    char first = codePoint.charAt(0), second = codePoint.charAt(1);
    return (first == 'd' || first == 'D') && (second == '8' || second == '9' || 'a' <= second && second <= 'f' || 'A' <= second && second <= 'F');
  }

  private static boolean containsHexDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!StringUtil.isHexDigit(s.charAt(i))) return false;
    }
    return true;
  }
  
  private static boolean containsDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!StringUtil.isDecimalDigit(s.charAt(i))) return false;
    }
    return true;
  }
  
  private static boolean containsOctalDigitsOnly(@NotNull String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!StringUtil.isOctalDigit(s.charAt(i))) return false;
    }
    return true;
  }

  private static boolean isValidSingleCharEscape(@NotNull String text, boolean isRune) {
    assert text.startsWith("\\");
    if (text.length() != 2) return false;
    char c = text.charAt(1);
    return (c == 'a' || c == 'b' || c == 'f' || c == 'n' || c == 'r' || c == 't' || c == 'v' || c == '\\' || 
            (isRune ? c == '\'' : c == '"'));
  }

  private void createErrorAnnotation(@NotNull GoStringLiteral literal, @NotNull TextRange range, @NotNull GoInspectionMessage message) {
    // Problem ranges are relative to the literal and are moved to file offsets here.
    myHolder.newErrorAnnotation(range.shiftRight(literal.getTextOffset()), message).create();
  }
}
