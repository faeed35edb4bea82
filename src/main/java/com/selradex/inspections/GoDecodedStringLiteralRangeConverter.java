/*
 * Translates a character range in the decoded value of a Go string literal into offsets within the
 * literal's own text. The first computeRange call picks the host range, builds the literal's text
 * escaper and decodes once. Both are cached in fields and reused by later calls, which then only
 * convert the start and end offsets.
 */
package com.selradex.inspections;

import com.selradex.psi.GoStringLiteral;
import com.selradex.util.GoStringLiteralEscaper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates the string literal range from the range in the decoded string.
 */
public class GoDecodedStringLiteralRangeConverter {
  private static final Logger LOG = Logger.getInstance(GoDecodedStringLiteralRangeConverter.class);

  @NotNull
  private final GoStringLiteral myLiteral;
  /**
   * The one-argument constructor sets this to true. When true, the host range is the manipulator's
   * range within the element rather than the full literal text.
   */
  private final boolean myIgnoreQuotes;

  @Nullable
  private TextRange myLiteralRange;
  @Nullable
  private GoStringLiteralEscaper myLiteralEscaper;

  public GoDecodedStringLiteralRangeConverter(@NotNull GoStringLiteral literal) {
    this(literal, true);
  }

  public GoDecodedStringLiteralRangeConverter(@NotNull GoStringLiteral literal, boolean ignoreQuotes) {
    myLiteral = literal;
    myIgnoreQuotes = ignoreQuotes;
  }

  @Nullable
  public TextRange computeRange(int rangeStartInDecodedString, int rangeEndInDecodedString) {
    if (myLiteralRange == null || myLiteralEscaper == null) {
      myLiteralRange = myIgnoreQuotes
                       ? ElementManipulators.getManipulator(myLiteral).getRangeInElement(myLiteral)
                       : TextRange.from(0, myLiteral.getTextLength());
      myLiteralEscaper = myLiteral.createLiteralTextEscaper();
      // The decoded text is thrown away, because decoding here only prepares the escaper for
      // getOffsetInHost.
      myLiteralEscaper.decode(myLiteralRange, new StringBuilder());
    }

    int start = myLiteralEscaper.getOffsetInHost(rangeStartInDecodedString, myLiteralRange);
    int end = myLiteralEscaper.getOffsetInHost(rangeEndInDecodedString, myLiteralRange);
    // A -1 from either conversion means that decoded offset has no position in the host range.
    if (start == -1 || end == -1) return null;

    if (start > end) {
      LOG.error(String
                  .format("Bad text range, start: %s, end: %s, token start: %s, token end: %s, string literal: %s", start, end,
                          rangeStartInDecodedString, rangeEndInDecodedString, myLiteral.getText()));
      return null;
    }

    return new TextRange(start, end);
  }
}
