// Stand-in for the host: the prefix matcher of the host's completion, by the start of a name or the starts of its humps.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

/**
 * Matches a name that starts with the prefix, ignoring case, or whose humps start with the parts
 * of the prefix: {@code fPr} matches {@code fmtPrintln}, {@code NewR} matches {@code NewReader}.
 */
public class CamelHumpMatcher extends PrefixMatcher {
  public CamelHumpMatcher(@NotNull String prefix) {
    super(prefix);
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    return isStartMatch(name) || matchesHumps(myPrefix, 0, name, 0);
  }

  private static boolean matchesHumps(@NotNull String prefix, int p, @NotNull String name, int n) {
    if (p == prefix.length()) return true;
    if (n >= name.length()) return false;
    char c = prefix.charAt(p);
    // Either go on in the current hump, or jump to the start of a later hump.
    if (Character.toLowerCase(name.charAt(n)) == Character.toLowerCase(c) && matchesHumps(prefix, p + 1, name, n + 1)) {
      return true;
    }
    for (int i = n + 1; i < name.length(); i++) {
      if (isHumpStart(name, i) && Character.toLowerCase(name.charAt(i)) == Character.toLowerCase(c)
          && matchesHumps(prefix, p + 1, name, i + 1)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isHumpStart(@NotNull String name, int i) {
    char c = name.charAt(i);
    char prev = name.charAt(i - 1);
    return Character.isUpperCase(c) && !Character.isUpperCase(prev) || prev == '_' || prev == '.';
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new CamelHumpMatcher(prefix);
  }
}
