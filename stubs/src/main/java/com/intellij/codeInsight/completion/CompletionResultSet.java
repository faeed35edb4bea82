// Stand-in for the host: where completion providers put their items; items not matching the prefix are dropped.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CompletionResultSet {
  private final PrefixMatcher myPrefixMatcher;
  private final CompletionSorter mySorter;
  private final Consumer<? super CompletionResult> myConsumer;

  /** Every item that matches goes to the consumer. */
  public CompletionResultSet(@NotNull PrefixMatcher prefixMatcher, @NotNull CompletionSorter sorter,
                             @NotNull Consumer<? super CompletionResult> consumer) {
    myPrefixMatcher = prefixMatcher;
    mySorter = sorter;
    myConsumer = consumer;
  }

  public void addElement(@NotNull LookupElement element) {
    if (!element.isValid() || !myPrefixMatcher.prefixMatches(element)) return;
    myConsumer.accept(new CompletionResult(element, myPrefixMatcher, mySorter));
  }

  public void addAllElements(@NotNull Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public @NotNull PrefixMatcher getPrefixMatcher() {
    return myPrefixMatcher;
  }

  /** A result set that feeds the same items but matches them with another matcher. */
  public @NotNull CompletionResultSet withPrefixMatcher(@NotNull PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, mySorter, myConsumer);
  }

  public @NotNull CompletionResultSet withRelevanceSorter(@NotNull CompletionSorter sorter) {
    return new CompletionResultSet(myPrefixMatcher, sorter, myConsumer);
  }

  /** A hint shown under the completion list; there is no list without a screen. */
  public void addLookupAdvertisement(@NotNull String text) {
  }
}
