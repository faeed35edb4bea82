// Stand-in for the host: the weighers that order completion items, first weigher first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementWeigher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CompletionSorter {
  private final List<LookupElementWeigher> myWeighers;

  private CompletionSorter(@NotNull List<LookupElementWeigher> weighers) {
    myWeighers = Collections.unmodifiableList(weighers);
  }

  public static @NotNull CompletionSorter emptySorter() {
    return new CompletionSorter(Collections.emptyList());
  }

  /** This sorter with one more weigher, consulted after the ones it already has. */
  public @NotNull CompletionSorter weigh(@NotNull LookupElementWeigher weigher) {
    List<LookupElementWeigher> weighers = new ArrayList<>(myWeighers);
    weighers.add(weigher);
    return new CompletionSorter(weighers);
  }
}
