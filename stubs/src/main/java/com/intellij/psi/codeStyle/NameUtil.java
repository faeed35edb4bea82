// Stand-in for the host: derives variable names from a (camel-case or snake-case) name.
package com.intellij.psi.codeStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class NameUtil {
  /**
   * The trailing word groups of {@code name}, e.g. "httpRequestHandler" gives "handler", "requestHandler" and
   * "httpRequestHandler" (longest first when {@code preferLongerNames}), each made plural for arrays, in
   * UPPER_SNAKE style when {@code upperCaseStyle}, and wrapped in {@code prefix} and {@code suffix}.
   */
  @NotNull
  public static List<String> getSuggestionsByName(@NotNull String name, @NotNull String prefix, @NotNull String suffix,
                                                  boolean upperCaseStyle, boolean preferLongerNames, boolean isArray) {
    List<String> words = splitWords(name);
    List<String> result = new ArrayList<>();
    for (int start = words.size() - 1; start >= 0; start--) {
      List<String> part = new ArrayList<>(words.subList(start, words.size()));
      if (isArray) part.set(part.size() - 1, plural(part.get(part.size() - 1)));
      String suggestion = prefix + join(part, upperCaseStyle) + suffix;
      if (!result.contains(suggestion)) result.add(suggestion);
    }
    if (preferLongerNames) java.util.Collections.reverse(result);
    return result;
  }

  /** Lower-case words: split at underscores, at lower-to-upper changes, and before the last capital of a capital run. */
  @NotNull
  private static List<String> splitWords(@NotNull String name) {
    List<String> words = new ArrayList<>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '_' || c == '$' || c == ' ') {
        flush(word, words);
        continue;
      }
      if (Character.isUpperCase(c) && word.length() > 0) {
        char prev = name.charAt(i - 1);
        boolean nextLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
        if (!Character.isUpperCase(prev) || nextLower) flush(word, words);
      }
      word.append(c);
    }
    flush(word, words);
    return words;
  }

  private static void flush(@NotNull StringBuilder word, @NotNull List<String> words) {
    if (word.length() > 0) words.add(word.toString().toLowerCase(Locale.ROOT));
    word.setLength(0);
  }

  @NotNull
  private static String join(@NotNull List<String> words, boolean upperCaseStyle) {
    StringBuilder result = new StringBuilder();
    for (String w : words) {
      if (upperCaseStyle) {
        if (result.length() > 0) result.append('_');
        result.append(w.toUpperCase(Locale.ROOT));
      }
      else {
        result.append(result.length() == 0 ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
      }
    }
    return result.toString();
  }

  @NotNull
  private static String plural(@NotNull String word) {
    if (word.endsWith("s") || word.endsWith("x") || word.endsWith("z") || word.endsWith("ch") || word.endsWith("sh")) return word + "es";
    if (word.length() > 1 && word.endsWith("y") && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + "ies";
    }
    return word + "s";
  }
}
