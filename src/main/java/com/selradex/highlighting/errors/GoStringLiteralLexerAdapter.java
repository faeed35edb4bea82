/*
 * Splits an interpreted Go string literal into lexer tokens and offers them as an iterable of
 * GoStringLiteralToken. If the literal sits in an injected fragment whose unescaped text differs
 * from its source text, the lexer runs over the unescaped text and each token range goes through
 * the converter. Otherwise the lexer's own ranges are used. Iterators keep no cursor of their own:
 * they read the lexer's current token and then advance it, so every iterator shares one position
 * and iterating consumes the tokens.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoStringLiteralLexer;
import com.selradex.inspections.GoDecodedStringLiteralRangeConverter;
import com.selradex.psi.GoStringLiteral;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class GoStringLiteralLexerAdapter extends GoStringLiteralLexer implements Iterable<GoStringLiteralToken> {
  @NotNull private final GoStringLiteral myLiteral;
  private final boolean myNeedRangeConversion;
  @NotNull private final GoDecodedStringLiteralRangeConverter myConverter;

  public GoStringLiteralLexerAdapter(@NotNull GoStringLiteral literal) {
    // Raw literals are rejected before any state is set, so no lexer is ever started on them.
    if (literal.getRawString() != null) {
      throw new IllegalArgumentException("GoStringLiteralLexer doesn't support raw string literals");
    }

    myLiteral = literal;
    final String str = literal.getText();

    final InjectedLanguageManager manager = InjectedLanguageManager.getInstance(literal.getProject());
    // Unescaped text is only requested for injected fragments; for ordinary files it stays null
    // and the source text is lexed.
    final String unescaped = manager.isInjectedFragment(literal.getContainingFile()) ? manager.getUnescapedText(literal) : null;
    // When the unescaped text equals the source text, offsets already match and no conversion is
    // needed.
    if (unescaped != null && !unescaped.equals(str)) {
      start(unescaped);
      myNeedRangeConversion = true;
    }
    else {
      start(str);
      myNeedRangeConversion = false;
    }

    // The converter is always built but only consulted when myNeedRangeConversion is true.
    myConverter = new GoDecodedStringLiteralRangeConverter(literal, false);
  }

  @Override
  @NotNull
  public TextRange getTokenRange() {
    // This override also applies when the adapter is passed as a plain GoStringLiteralLexer, for
    // example to findProblems.
    if (myNeedRangeConversion) {
      final TextRange range = myConverter.computeRange(getTokenStart(), getTokenEnd());
      if (range == null) {
        throw new IllegalStateException("Failed to compute escape sequence range");
      }
      return range;
    }
    return super.getTokenRange();
  }


  @Override
  @NotNull
  public Iterator<GoStringLiteralToken> iterator() {
    return new Iterator<GoStringLiteralToken>() {
      @Override
      public boolean hasNext() {
        return getTokenType() != null;
      }

      @Override
      public GoStringLiteralToken next() {
        final IElementType type = getTokenType();
        if (type == null) {
          throw new NoSuchElementException();
        }

        final String text = getTokenText();

        final TextRange range = getTokenRange();
        // The literal-relative range is moved to file offsets, e.g. range (1,3) with text offset
        // 100 becomes (101,103).
        final TextRange absoluteRange = range.shiftRight(myLiteral.getTextOffset());

        GoStringLiteralToken token = new GoStringLiteralToken(type, text, range, absoluteRange);
        // The token is captured before advancing, so the next call sees the following token.
        advance();

        return token;
      }

      @NotNull
      private TextRange getTokenRange() {
        if (myNeedRangeConversion) {
          final TextRange range = myConverter.computeRange(getTokenStart(), getTokenEnd());
          if (range == null) {
            throw new IllegalStateException("Failed to compute escape sequence range");
          }
          return range;
        }
        return GoStringLiteralLexerAdapter.super.getTokenRange();
      }
    };
  }
}
