/*
 * Feeds printf format strings to GoFmtStringParser.parse and checks the tokens it returns: plain
 * text, escaped percents, placeholders with their flags, width, precision, argument indexes and
 * verb, and bad placeholders with their offsets. The first test uses the two-argument form and the
 * second the one-argument form.
 */
package com.selradex.inspections.fmtstring;

import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class GoFmtStringParserTest {
  @Test
  void directivesParseIntoTheirParts() {
    String format = "%d items, %-8.3f%% of %[2]*s and %+#v%.[1]x";
    // Joining token texts with '|' shows where each directive starts and ends and that the tokens
    // cover the format in order.
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(format, true);
    assertEquals("%d| items, |%-8.3f|%%| of |%[2]*s| and |%+#v|%.[1]x",
                 tokens.stream().map(GoFmtStringToken::getText).collect(Collectors.joining("|")));
    // Token 2 is "%-8.3f": toString gives the kinds of width and precision, not their numbers.
    assertEquals("PLACEHOLDER{flags: [-], width: number, precision: number, index: null, verb: f}", tokens.get(2).toString());
    assertInstanceOf(GoFmtStringEscapedPercent.class, tokens.get(3));
    GoFmtStringPlaceholder star = (GoFmtStringPlaceholder)tokens.get(5);
    // A width written "[2]*" is operand based and takes argument 2.
    assertEquals(2, ((GoFmtStringPlaceholder.OperandBased)star.getWidth()).getIndex());
    assertEquals('s', star.getVerb());
    assertEquals("[+, #]", ((GoFmtStringPlaceholder)tokens.get(7)).getFlags().toString());
    // "%.[1]x": precision zero, and the index is the verb's
    GoFmtStringPlaceholder last = (GoFmtStringPlaceholder)tokens.get(8);
    // getVerbIndex is 1, and the precision is the NumericalValue singleton rather than one taken
    // from an operand.
    assertEquals(1, last.getVerbIndex());
    assertEquals(GoFmtStringPlaceholder.NumericalValue.INSTANCE, last.getPrecision());
  }

  @Test
  void brokenDirectivesBecomeBadPlaceholders() {
    String format = "a %[x]d b %[1]5d c %";
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(format);
    // Keeps only the bad placeholders, in format order, for the three checks below.
    List<GoFmtStringToken> bad = tokens.stream().filter(t -> t instanceof GoFmtStringBadPlaceholder).collect(Collectors.toList());
    assertEquals(3, bad.size());
    // a malformed index, an index before plain width digits, a '%' without a verb
    assertEquals("%[x]d", bad.get(0).getText());
    assertEquals(format.indexOf("%[x]"), bad.get(0).getStart());
    assertEquals("%[1]5d", bad.get(1).getText());
    // The trailing '%' covers just the last character: start is length minus 1 and end, exclusive,
    // is the length.
    assertEquals(format.length() - 1, bad.get(2).getStart());
    assertEquals(format.length(), bad.get(2).getEnd());
  }
}
