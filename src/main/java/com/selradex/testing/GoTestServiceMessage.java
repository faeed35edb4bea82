/*
 * Builds one service message from a name and attributes, then renders it with asString as
 * "##teamcity[name key='value' ...]", passing each value through escape; getAttribute and
 * getAttributes read it back.
 */
package com.selradex.testing;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A test-runner service message, "##teamcity[name key='value' ...]", built from a go test event.
 */
public final class GoTestServiceMessage {
  @NotNull private final String myName;
  /**
   * Insertion order is the order asString writes; adding a key again replaces its value but keeps
   * its first place.
   */
  @NotNull private final Map<String, String> myAttributes = new LinkedHashMap<>();

  public GoTestServiceMessage(@NotNull @NonNls String name) {
    myName = name;
  }

  @NotNull
  public GoTestServiceMessage addAttribute(@NotNull @NonNls String key, @Nullable String value) {
    // A null value leaves the key out, so callers can pass values that may be absent and keep
    // chaining.
    if (value != null) {
      myAttributes.put(key, value);
    }
    return this;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getAttribute(@NotNull String key) {
    return myAttributes.get(key);
  }

  @NotNull
  public Map<String, String> getAttributes() {
    // The live map: changes made through it show up in asString.
    return myAttributes;
  }

  @NotNull
  public String asString() {
    StringBuilder result = new StringBuilder("##teamcity[").append(myName);
    for (Map.Entry<String, String> entry : myAttributes.entrySet()) {
      // Example: name testStdOut with out "a'b\n" renders as ##teamcity[testStdOut out='a|'b|n'].
      result.append(' ').append(entry.getKey()).append("='").append(escape(entry.getValue())).append('\'');
    }
    return result.append(']').toString();
  }

  @Override
  public String toString() {
    return asString();
  }

  /**
   * Escapes a value the way service messages require: '|' before each of | ' [ ] and the line
   * breaks written as |n and |r.
   */
  @NotNull
  public static String escape(@NotNull String value) {
    StringBuilder result = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\n' -> result.append("|n");
        case '\r' -> result.append("|r");
        case '\'' -> result.append("|'");
        case '|' -> result.append("||");
        case '[' -> result.append("|[");
        case ']' -> result.append("|]");
        // The next-line, line and paragraph separators get their own codes too.
        case '\u0085' -> result.append("|x");
        case '\u2028' -> result.append("|l");
        case '\u2029' -> result.append("|p");
        default -> result.append(c);
      }
    }
    return result.toString();
  }
}
