// Stand-in for the host: decides which completion items match the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(@NotNull String name);

  /** An item matches if any of its lookup strings does. */
  public boolean prefixMatches(@NotNull LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (prefixMatches(s)) return true;
    }
    return false;
  }

  /** Whether the name starts with the prefix, ignoring case. */
  public boolean isStartMatch(@NotNull String name) {
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }

  public abstract @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix);

  @Override
  public String toString() {
    return myPrefix;
  }
}
