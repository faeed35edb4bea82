// Stand-in for the host: matches names that start with (or, unless prefixMatchOnly, contain) the prefix, ignoring case.
package com.intellij.codeInsight.completion;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PlainPrefixMatcher extends PrefixMatcher {
  private final boolean myPrefixMatchOnly;

  public PlainPrefixMatcher(@NotNull String prefix) {
    this(prefix, false);
  }

  public PlainPrefixMatcher(@NotNull String prefix, boolean prefixMatchOnly) {
    super(prefix);
    myPrefixMatchOnly = prefixMatchOnly;
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    if (myPrefixMatchOnly) return isStartMatch(name);
    return name.toLowerCase(Locale.ROOT).contains(myPrefix.toLowerCase(Locale.ROOT));
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new PlainPrefixMatcher(prefix, myPrefixMatchOnly);
  }
}
