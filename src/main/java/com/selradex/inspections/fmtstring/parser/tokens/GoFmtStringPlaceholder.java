/*
 * Holds the parsed parts of one placeholder, filled in piece by piece through setters: flag
 * characters, optional width and precision, an optional explicit argument index, and the verb
 * character. Width and precision are either the shared NumericalValue marker, which keeps no
 * number, or an OperandBased reference. That reference's index is null when no bracketed number
 * was given. Index text is read by stripping a trailing star and then the surrounding brackets.
 */
package com.selradex.inspections.fmtstring.parser.tokens;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoFmtStringPlaceholder extends GoFmtStringToken {

  private final List<Character> myFlags = new SmartList<>();
  private Parameter myWidth;
  private Parameter myPrecision;
  private Integer myVerbIndex;
  /**
   * Stays '\0' until setVerb is called.
   */
  private char myVerb;

  public GoFmtStringPlaceholder() {
    super("PLACEHOLDER");
  }

  @NotNull
  public List<Character> getFlags() {
    return myFlags;
  }

  public void setFlags(@NotNull CharSequence flags) {
    // Appends rather than replaces, so a second call accumulates more flags.
    for (int i = 0; i < flags.length(); i++) {
      myFlags.add(flags.charAt(i));
    }
  }

  @Nullable
  public Parameter getWidth() {
    return myWidth;
  }

  public void setWidthNumericalValue() {
    myWidth = NumericalValue.INSTANCE;
  }

  public void setWidthReference(@NotNull CharSequence reference) {
    // For example, "[2]*" becomes "[2]" and then index 2, while a bare "*" becomes "" and index
    // null, shown as the next operand.
    String maybeIndex = StringUtil.trimEnd(reference.toString(), '*');
    myWidth = new OperandBased(tryParseIndex(maybeIndex));
  }

  @Nullable
  public Parameter getPrecision() {
    return myPrecision;
  }

  public void setPrecisionNumericalValue() {
    myPrecision = NumericalValue.INSTANCE;
  }

  public void setPrecisionReference(@NotNull CharSequence reference) {
    String maybeIndex = StringUtil.trimEnd(reference.toString(), '*');
    myPrecision = new OperandBased(tryParseIndex(maybeIndex));
  }

  @Nullable
  public Integer getVerbIndex() {
    return myVerbIndex;
  }

  public void setVerbIndex(@NotNull CharSequence verbIndex) {
    myVerbIndex = tryParseIndex(verbIndex.toString());
  }

  public char getVerb() {
    return myVerb;
  }

  public void setVerb(char verb) {
    myVerb = verb;
  }

  @Override
  public String toString() {
    String formatString = "%s{flags: %s, width: %s, precision: %s, index: %s, verb: %c}";
    return String.format(formatString, super.toString(), myFlags, myWidth, myPrecision, myVerbIndex, myVerb);
  }

  @Nullable
  private static Integer tryParseIndex(@NotNull String index) {
    // Strips one leading '[' and one trailing ']'. Empty or non-numeric text such as "[x]" yields
    // null instead of throwing.
    String number = StringUtil.trimEnd(StringUtil.trimStart(index, "["), "]");
    if (number.isEmpty()) return null;
    return tryParseNumber(number);
  }

  @Nullable
  private static Integer tryParseNumber(String number) {
    try {
      return Integer.parseInt(number);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  public interface Parameter {
  }

  public static class NumericalValue implements Parameter {
    public static final NumericalValue INSTANCE = new NumericalValue();

    @Override
    public String toString() {
      return "number";
    }
  }

  public static class OperandBased implements Parameter {
    private final Integer myIndex;

    public OperandBased(@Nullable Integer index) {
      myIndex = index;
    }

    @Nullable
    public Integer getIndex() {
      return myIndex;
    }

    @Override
    public String toString() {
      return "index(" + (myIndex == null ? "next" : myIndex) + ")";
    }
  }
}
