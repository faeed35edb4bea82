/*
 * Compiles a map from keys to lists of regular-expression strings into a read-only map from keys
 * to compiled patterns, once, at construction. A pattern that fails to compile is dropped without
 * notice. A key whose list is empty, or whose patterns all fail, is left out of the result
 * entirely.
 */
package com.selradex.statistics.errors;

import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class GoErrorRegexDictionary {
  private final Map<String, List<Pattern>> myContents;

  public GoErrorRegexDictionary(@NotNull Map<String, List<String>> contents) {
    myContents = ContainerUtil.unmodifiableOrEmptyMap(valuesToRegex(contents));
  }

  @NotNull
  public Map<String, List<Pattern>> getContents() {
    return myContents;
  }

  @NotNull
  private static Map<String, List<Pattern>> valuesToRegex(@NotNull Map<String, List<String>> rawContents) {
    Map<String, List<Pattern>> contents = new HashMap<String, List<Pattern>>();
    for (Map.Entry<String, List<String>> entry : rawContents.entrySet()) {
      List<String> strings = entry.getValue();
      // mapNotNull discards the null returned for a string that throws, such as "(" with no
      // closing parenthesis, so one bad pattern does not discard the other patterns under its key.
      List<Pattern> patterns = ContainerUtil.mapNotNull(strings, rawPattern -> {
        try {
          return Pattern.compile(rawPattern);
        }
        catch (Exception exception) {
          return null;
        }
      });
      if (!patterns.isEmpty()) {
        contents.put(entry.getKey(), patterns);
      }
    }
    return contents;
  }
}
