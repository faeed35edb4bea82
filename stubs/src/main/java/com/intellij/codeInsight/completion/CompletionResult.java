// Stand-in for the host: an item that passed a result set, with the matcher and sorter it passed with.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

public final class CompletionResult {
  private final LookupElement myElement;
  private final PrefixMatcher myMatcher;
  private final CompletionSorter mySorter;

  public CompletionResult(@NotNull LookupElement element, @NotNull PrefixMatcher matcher, @NotNull CompletionSorter sorter) {
    myElement = element;
    myMatcher = matcher;
    mySorter = sorter;
  }

  public @NotNull LookupElement getLookupElement() {
    return myElement;
  }

  public @NotNull PrefixMatcher getPrefixMatcher() {
    return myMatcher;
  }

  public @NotNull CompletionSorter getSorter() {
    return mySorter;
  }
}
