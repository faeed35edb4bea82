package com.selradex.utils;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Go string escapes: decoding the escapes of an interpreted string literal, and escaping text for
 * one. Also offers the host's string helpers.
 */
public class GoStringUtil extends StringUtil {
  /**
   * A decoded text: {@code unescapedString} with, for each of its chars (and its end), the offset
   * in the source text it came from; {@code correct} is false when an escape was malformed (it is
   * then kept as written).
   */
  public static final class GoDecodedString {
    public final boolean correct;
    @NotNull public final String unescapedString;
    public final int @NotNull [] offsets;

    GoDecodedString(boolean correct, @NotNull String unescapedString, int @NotNull [] offsets) {
      this.correct = correct;
      this.unescapedString = unescapedString;
      this.offsets = offsets;
    }
  }

  /**
   * Decodes the escapes of Go's interpreted string literals: \a \b \f \n \r \t \v \\ \' \" \ooo
   * \xhh \\uhhhh \Uhhhhhhhh.
   */
  @NotNull
  public static GoDecodedString decode(@NotNull String text) {
    StringBuilder out = new StringBuilder(text.length());
    int[] offsets = new int[text.length() + 1];
    boolean correct = true;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '\\' || i + 1 >= text.length()) {
        if (c == '\\') correct = false;
        offsets[out.length()] = i;
        out.append(c);
        i++;
        continue;
      }
      int start = i;
      char e = text.charAt(i + 1);
      int codePoint = -1;
      int length = 2;
      switch (e) {
        case 'a': codePoint = 7; break;
        case 'b': codePoint = '\b'; break;
        case 'f': codePoint = '\f'; break;
        case 'n': codePoint = '\n'; break;
        case 'r': codePoint = '\r'; break;
        case 't': codePoint = '\t'; break;
        case 'v': codePoint = 11; break;
        case '\\': codePoint = '\\'; break;
        case '\'': codePoint = '\''; break;
        case '"': codePoint = '"'; break;
        case 'x':
          codePoint = parse(text, i + 2, 2, 16);
          length = 4;
          break;
        case 'u':
          codePoint = parse(text, i + 2, 4, 16);
          length = 6;
          break;
        case 'U':
          codePoint = parse(text, i + 2, 8, 16);
          length = 10;
          break;
        default:
          if (e >= '0' && e <= '7') {
            codePoint = parse(text, i + 1, 3, 8);
            length = 4;
            if (codePoint > 255) codePoint = -1;
          }
      }
      if (codePoint < 0 || codePoint > Character.MAX_CODE_POINT || (codePoint >= 0xD800 && codePoint <= 0xDFFF && (e == 'u' || e == 'U'))) {
        // malformed: keep the backslash as written and go on after it
        correct = false;
        offsets[out.length()] = i;
        out.append(c);
        i++;
        continue;
      }
      String decoded = new String(Character.toChars(codePoint));
      for (int k = 0; k < decoded.length(); k++) {
        offsets[out.length()] = start;
        out.append(decoded.charAt(k));
      }
      i += length;
    }
    offsets[out.length()] = text.length();
    int[] result = new int[out.length() + 1];
    System.arraycopy(offsets, 0, result, 0, result.length);
    return new GoDecodedString(correct, out.toString(), result);
  }

  private static int parse(@NotNull String text, int from, int digits, int radix) {
    if (from + digits > text.length()) return -1;
    int value = 0;
    for (int k = from; k < from + digits; k++) {
      int digit = Character.digit(text.charAt(k), radix);
      if (digit < 0) return -1;
      value = value * radix + digit;
    }
    return value;
  }

  /**
   * The text written for the inside of an interpreted Go string literal: quotes, backslashes and
   * control characters escaped.
   */
  @NotNull
  public static String escapeString(@NotNull String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        default: appendControl(sb, c);
      }
    }
    return sb.toString();
  }

  /**
   * The text on one line: line breaks, tabs and other control characters written as their Go
   * escapes.
   */
  @NotNull
  public static String createSingleLineString(@NotNull String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      appendControl(sb, text.charAt(i));
    }
    return sb.toString();
  }

  private static void appendControl(@NotNull StringBuilder sb, char c) {
    switch (c) {
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      case '\t': sb.append("\\t"); break;
      case '\b': sb.append("\\b"); break;
      case '\f': sb.append("\\f"); break;
      case 7: sb.append("\\a"); break;
      case 11: sb.append("\\v"); break;
      default:
        if (c < 0x20 || c == 0x7f) {
          sb.append(String.format("\\x%02x", (int)c));
        }
        else {
          sb.append(c);
        }
    }
  }
}
