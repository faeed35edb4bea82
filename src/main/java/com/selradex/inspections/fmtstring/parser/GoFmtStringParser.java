/*
 * Turns a Go format string into tokens by driving the scanner through the adapter, stamping each
 * token with the source string and its offsets. The two-argument form can then replace every
 * shared text marker with a positioned text token. That token runs from the previous token's end
 * to the next token's start, or to the end of the string.
 */
package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringText;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringTextParsed;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GoFmtStringParser {

  @NotNull
  public static List<GoFmtStringToken> parse(@NotNull String formatString) {
    GoFmtStringFlexLexerAdapter scanner = new GoFmtStringFlexLexerAdapter(new _GoFmtStringParser(null));
    scanner.start(formatString);
    List<GoFmtStringToken> tokens = new SmartList<>();
    GoFmtStringToken token;
    // tryCast yields null when the adapter's type is null, which ends the loop once input is
    // exhausted.
    while ((token = ObjectUtils.tryCast(scanner.getTokenType(), GoFmtStringToken.class)) != null) {
      token.setOriginalText(formatString);
      token.setRange(scanner.getTokenStart(), scanner.getTokenEnd());
      tokens.add(token);
      scanner.advance();
    }
    return tokens;
  }

  @NotNull
  public static List<GoFmtStringToken> parse(@NotNull String formatString, boolean parseTextTokens) {
    List<GoFmtStringToken> tokens = parse(formatString);
    return parseTextTokens ? parseTextTokens(formatString, tokens) : tokens;
  }

  @NotNull
  private static List<GoFmtStringToken> parseTextTokens(@NotNull String formatString, @NotNull List<GoFmtStringToken> tokens) {
    List<GoFmtStringToken> result = new ArrayList<>(tokens.size());
    int prevEnd = 0;
    for (int i = 0; i < tokens.size(); i++) {
      GoFmtStringToken token = tokens.get(i);
      if (token instanceof GoFmtStringText) {
        GoFmtStringTextParsed parsedText = new GoFmtStringTextParsed();
        // For "a%db" with tokens [text, placeholder 1..3, text], the first text becomes 0..1, the
        // placeholder keeps 1..3, and the last text becomes 3..4.
        int textTokenEnd = i < tokens.size() - 1 ? tokens.get(i + 1).getStart() : formatString.length();
        parsedText.setRange(prevEnd, textTokenEnd);
        parsedText.setOriginalText(formatString);
        result.add(parsedText);
        prevEnd = textTokenEnd;
      }
      else {
        result.add(token);
        prevEnd = token.getEnd();
      }
    }
    return result;
  }
}
