/*
 * Formats a Go fmt-style format string using values read through the debugger, and returns a
 * promise of the resulting text. eval parses the format into tokens and turns each token into a
 * promise of an optional piece of text. Placeholders take arguments in order, one per placeholder,
 * through getValue or getArgument, and the pieces are joined once every promise settles. Only
 * plain verbs are formatted; a placeholder with a width, precision or explicit argument index, or
 * with an unknown verb, gets a "%!" marker when diagnostics are on and otherwise makes the whole
 * result null.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.fmtstring.parser.GoFmtStringParser;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringBadPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringEscapedPercent;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringPlaceholder;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringTextParsed;
import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;
import com.selradex.util.Value;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

class GoFmtSprintfEvaluator {
  private final @NotNull String myFormat;
  private final @NotNull List<GoFmtSprintfArgument> myArgs;
  /**
   * When false, any placeholder that yields no text makes eval return null instead of inserting a
   * "%!" marker into the output.
   */
  private final boolean myPrintDiagnostics;

  GoFmtSprintfEvaluator(@NotNull String format,
                        @NotNull List<GoFmtSprintfArgument> args,
                        boolean printDiagnostics) {
    myFormat = format;
    myArgs = args;
    myPrintDiagnostics = printDiagnostics;
  }

  @NotNull
  Promise<@Nullable String> eval(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver) {
    List<GoFmtStringToken> tokens = GoFmtStringParser.parse(myFormat, true);

    List<Promise<Optional<String>>> collectedPromises = new ArrayList<>();
    // Incremented once per placeholder token, even when that placeholder cannot be formatted, so
    // later placeholders still line up with their arguments; literal text and escaped percents
    // take no argument.
    int curArgIdx = 0;
    for (GoFmtStringToken token : tokens) {
      if (token instanceof GoFmtStringEscapedPercent) {
        collectedPromises.add(Promises.resolvedPromise(Optional.of("%")));
      }
      else if (token instanceof GoFmtStringTextParsed || token instanceof GoFmtStringBadPlaceholder) {
        collectedPromises.add(Promises.resolvedPromise(Optional.of(token.getText())));
      }
      else if (token instanceof GoFmtStringPlaceholder) {
        GoFmtStringPlaceholder placeholder = (GoFmtStringPlaceholder)token;

        // Starts as a resolved null, so placeholders that skip the switch below fall through to
        // the diagnostic branch of the callback.
        Promise<String> placeholderEvaluated = Promises.resolvedPromise(null);
        char verb = placeholder.getVerb();
        boolean supportedVerb = true;
        // A modifier such as the 5 in "%5d" bypasses the switch and leaves supportedVerb true, so
        // the callback reports an unsupported format rather than an unsupported verb.
        if (placeholder.getWidth() == null && placeholder.getPrecision() == null && placeholder.getVerbIndex() == null) {
          switch (verb) {
            case 'F':
            case 'f':
              placeholderEvaluated = formatFloat(dlvXValue, receiver, curArgIdx);
              break;
            case 'X':
            case 'x':
              placeholderEvaluated = formatHex(dlvXValue, receiver, curArgIdx, verb == 'X');
              break;
            case 'b':
              placeholderEvaluated = formatBinary(dlvXValue, receiver, curArgIdx);
              break;
            case 'd':
              placeholderEvaluated = formatDecimal(dlvXValue, receiver, curArgIdx);
              break;
            case 'p':
              placeholderEvaluated = formatPointer(receiver, curArgIdx);
              break;
            case 'q':
              placeholderEvaluated = formatQuotedString(dlvXValue, receiver, curArgIdx);
              break;
            case 's':
              placeholderEvaluated = formatString(dlvXValue, receiver, curArgIdx);
              break;
            case 't':
              placeholderEvaluated = formatBool(dlvXValue, receiver, curArgIdx);
              break;
            default:
              supportedVerb = false;
          }
        }

        // The lambda below needs an effectively final copy, because supportedVerb is reassigned in
        // the switch.
        boolean supportedVerbFinal = supportedVerb;
        collectedPromises.add(placeholderEvaluated.then(formatted -> {
          if (formatted != null) {
            return Optional.of(formatted);
          }
          // Without diagnostics an unformattable placeholder makes the whole result empty
          if (!myPrintDiagnostics) return Optional.empty();

          // The order of checks decides the message: modifiers first, then an unknown verb, and
          // only then a value that could not be formatted.
          if (placeholder.getWidth() != null || placeholder.getPrecision() != null || placeholder.getVerbIndex() != null) {
            return Optional.of("%!" + placeholder.getText() + GoBundle.message("go.debugger.fmt.sprintf.unsupported.format"));
          }
          if (!supportedVerbFinal) {
            return Optional.of("%!" + placeholder.getText() + GoBundle.message("go.debugger.fmt.sprintf.unsupported.verb"));
          }
          // Here only the verb itself is echoed, so an unreadable %d argument gives "%!d" followed
          // by the message.
          return Optional.of("%!" + verb + GoBundle.message("go.debugger.fmt.sprintf.cannot.format.value"));
        }));
        curArgIdx++;
      }
    }

    // Pieces come back in token order; the first empty Optional makes the whole result null and
    // drops everything else.
    Promise<@Nullable String> fullResult = Promises.collectResults(collectedPromises).then(s -> {
      StringBuilder r = new StringBuilder();
      for (Optional<String> substring : s) {
        if (substring.isPresent()) {
          r.append(substring.get());
        }
        else {
          return null;
        }
      }
      return r.toString();
    });
    return fullResult;
  }

  @NotNull
  private Promise<String> formatFloat(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    return getValue(dlvXValue, receiver, curArgIdx).then(value -> {
      Double d = value != null ? value.getDouble() : null;
      // With the "%f" conversion the value always has six fractional digits, so 1.5 becomes
      // "1.500000".
      return d != null ? String.format("%f", d) : null;
    });
  }

  @NotNull
  private Promise<String> formatQuotedString(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    return getValue(dlvXValue, receiver, curArgIdx).then(value -> {
      if (value == null) return null;
      String s = value.getString();
      // A string value is used before raw bytes, and bytes are decoded as UTF-8 before they are
      // escaped and quoted.
      if (s != null) return "\"" + StringUtil.escapeStringCharacters(s) + "\"";
      byte[] bytes = value.getBytes();
      if (bytes != null) return "\"" + StringUtil.escapeStringCharacters(new String(bytes, StandardCharsets.UTF_8)) + "\"";
      return null;
    });
  }

  @NotNull
  private Promise<String> formatString(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    return getValue(dlvXValue, receiver, curArgIdx).then(value -> {
      if (value == null) return null;
      String s = value.getString();
      if (s != null) return s;
      byte[] bytes = value.getBytes();
      if (bytes != null) return new String(bytes, StandardCharsets.UTF_8);
      return null;
    });
  }

  @NotNull
  private Promise<String> formatPointer(@NotNull DlvApi.Variable receiver, int curArgIdx) {
    // Only dynamic arguments expose an address, so %p on any other kind of argument resolves to
    // null.
    GoFmtSprintfArgumentDynamic arg = ObjectUtils.tryCast(getArgument(curArgIdx), GoFmtSprintfArgumentDynamic.class);
    if (arg != null) {
      BigInteger address = arg.getValueAddress(receiver);
      // The address is written in lowercase hex with no padding, so 4096 becomes "0x1000".
      return Promises.resolvedPromise(address != null ? "0x" + address.toString(16) : null);
    }
    return Promises.resolvedPromise(null);
  }

  @NotNull
  private Promise<String> formatHex(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver,
                                    int curArgIdx,
                                    boolean upperCase) {
    return getValue(dlvXValue, receiver, curArgIdx).then(value -> {
      if (value == null) return null;
      // An integer is tried first, then bytes, then a string; an integer gets no padding, but each
      // byte is padded to two digits.
      Long val = value.getInteger();
      if (val != null) {
        return formatHex(val, 0, upperCase);
      }
      byte[] bytes = value.getBytes();
      if (bytes != null) {
        StringBuilder r = new StringBuilder();
        for (byte b : bytes) {
          // Byte.toUnsignedInt maps the byte -1 to 255, so it prints as "ff"; the bytes {0x0a,
          // 0xff} give "0aff".
          r.append(formatHex((long)Byte.toUnsignedInt(b), 2, upperCase));
        }
        return r.toString();
      }
      String valStr = value.getString();
      if (valStr != null) {
        return formatCharsAsHex(valStr, upperCase);
      }
      return null;
    });
  }

  @NotNull
  private static String formatCharsAsHex(@NotNull String s, boolean upperCase) {
    StringBuilder r = new StringBuilder();
    final String format = upperCase ? "%02X" : "%02x";
    for (int i = 0; i < s.length(); i++) {
      // Each UTF-16 char is padded to at least two digits, so 'A' gives "41", but a char above
      // 0xFF such as 0x20AC prints as "20ac".
      r.append(String.format(format, (int)s.charAt(i)));
    }
    return r.toString();
  }

  @Nullable
  private static String formatHex(@Nullable Long val, int zeroPaddingWidth, boolean upperCase) {
    if (val == null) return null;
    // A width of 2 builds the format "%02x", while 0 builds a plain "%x".
    final String padding = zeroPaddingWidth > 0 ? "0" + zeroPaddingWidth : "";
    final String conversion = upperCase ? "X" : "x";
    final String format = "%" + padding + conversion;
    // A negative value is printed as a minus sign followed by its magnitude, so -255 gives "-ff"
    // and not a two's-complement pattern.
    return val < 0 ? "-" + String.format(format, Math.abs(val)) : String.format(format, val);
  }

  @NotNull
  private Promise<String> formatDecimal(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    Promise<String> value = getValue(dlvXValue, receiver, curArgIdx).then(v -> {
      // Only an integer value is accepted; a missing argument or a non-integer value gives null,
      // which leads to the cannot-format branch.
      return formatDecimal(v != null ? v.getInteger() : null);
    });
    return value;
  }

  @Nullable
  private static String formatDecimal(@Nullable Long val) {
    // A Long is printed in base ten with no grouping, so -42 stays "-42".
    return val != null ? String.format("%d", val) : null;
  }

  @NotNull
  private Promise<String> formatBinary(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    Promise<String> value = getValue(dlvXValue, receiver, curArgIdx).then(v -> {
      return formatBinary(v != null ? v.getInteger() : null);
    });
    return value;
  }

  @Nullable
  private static String formatBinary(@Nullable Long val) {
    if (val == null) return null;
    // As with hex, the sign is kept separate from the magnitude, so -5 gives "-101" rather than 64
    // binary digits.
    return val < 0 ? "-" + Long.toBinaryString(Math.abs(val)) : Long.toBinaryString(val);
  }

  @NotNull
  private Promise<String> formatBool(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    Promise<String> value = getValue(dlvXValue, receiver, curArgIdx).then(v -> {
      Boolean bool = v != null ? v.getBool() : null;
      // Yields "true" or "false"; any non-boolean value yields null.
      return bool == null ? null : bool.toString();
    });
    return value;
  }

  @NotNull
  private Promise<Value> getValue(@NotNull DlvXValue dlvXValue, @NotNull DlvApi.Variable receiver, int curArgIdx) {
    GoFmtSprintfArgument arg = getArgument(curArgIdx);
    // When there are more placeholders than arguments, the extra ones resolve to null and are
    // handled as values that cannot be formatted.
    return arg != null ? arg.getValue(dlvXValue, receiver) : Promises.resolvedPromise(null);
  }

  @Nullable
  private GoFmtSprintfArgument getArgument(int curArgIdx) {
    // An index past the end returns null instead of throwing, so both callers treat it as a
    // missing value.
    return curArgIdx < myArgs.size() ? myArgs.get(curArgIdx) : null;
  }

  int getMaxDynamicArgumentAccessorsDepth() {
    // Starts at zero, so a list with no dynamic arguments reports depth 0; non-dynamic arguments
    // are ignored.
    int maxDepth = 0;
    for (GoFmtSprintfArgument arg : myArgs) {
      if (arg instanceof GoFmtSprintfArgumentDynamic) {
        maxDepth = Math.max(maxDepth, ((GoFmtSprintfArgumentDynamic)arg).getAccessorsDepth());
      }
    }
    return maxDepth;
  }
}
