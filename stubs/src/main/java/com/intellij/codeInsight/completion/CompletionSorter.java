// Stand-in for the host: the weighers that order completion items, first weigher first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.ide.plugins.PluginDescriptorLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

  /**
   * The host's sorter for a completion at the parameters' place: higher priorities ({@link PrioritizedLookupElement}, else 0)
   * first, then the higher weights of each weigher registered under the key "completion", in descriptor order.
   */
  public static @NotNull CompletionSorter defaultSorter(@NotNull CompletionParameters parameters) {
    CompletionSorter sorter = emptySorter().weigh(new LookupElementWeigher("priority", true) {
      @Override
      public @NotNull Comparable weigh(@NotNull LookupElement element) {
        LookupElement e = element;
        while (e instanceof LookupElementDecorator<?> decorator) {
          if (decorator instanceof PrioritizedLookupElement<?> prioritized) return prioritized.getPriority();
          e = decorator.getDelegate();
        }
        return 0.0;
      }
    });
    CompletionLocation location = new CompletionLocation(parameters);
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.weigher")) {
      if (!"completion".equals(extension.getAttribute("key")) || !(extension.getInstance() instanceof CompletionWeigher weigher)) continue;
      sorter = sorter.weigh(new LookupElementWeigher(String.valueOf(extension.getAttribute("id")), true) {
        @Override
        public Comparable weigh(@NotNull LookupElement element) {
          return weigher.weigh(element, location);
        }
      });
    }
    return sorter;
  }

  /** This sorter with one more weigher, consulted after the ones it already has. */
  public @NotNull CompletionSorter weigh(@NotNull LookupElementWeigher weigher) {
    List<LookupElementWeigher> weighers = new ArrayList<>(myWeighers);
    weighers.add(weigher);
    return new CompletionSorter(weighers);
  }

  /**
   * The results ordered by the weighers, first weigher first, each item weighed once; an item without a weight comes after those with one.
   * Then, as the host's list does, an item named exactly as its prefix comes first, then those whose name starts with it, then those
   * matched only by humps; the rest by their lookup strings.
   */
  public @NotNull List<CompletionResult> sort(@NotNull List<CompletionResult> items) {
    List<Comparable[]> weights = new ArrayList<>();
    for (CompletionResult item : items) {
      Comparable[] w = new Comparable[myWeighers.size()];
      for (int i = 0; i < w.length; i++) w[i] = myWeighers.get(i).weigh(item.getLookupElement());
      weights.add(w);
    }
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < items.size(); i++) order.add(i);
    order.sort(Comparator.comparing(weights::get, (a, b) -> {
      for (int i = 0; i < a.length; i++) {
        @SuppressWarnings("unchecked") int c = a[i] == null ? b[i] == null ? 0 : 1 : b[i] == null ? -1
          : myWeighers.get(i).isNegated() ? b[i].compareTo(a[i]) : a[i].compareTo(b[i]);
        if (c != 0) return c;
      }
      return 0;
    }).thenComparingInt(i -> prefixRank(items.get(i))).thenComparing(i -> items.get(i).getLookupElement().getLookupString()));
    List<CompletionResult> sorted = new ArrayList<>();
    for (int i : order) sorted.add(items.get(i));
    return sorted;
  }

  /** 0 when one of the item's lookup strings is its prefix, 1 when one starts with it, else 2. */
  private static int prefixRank(@NotNull CompletionResult item) {
    PrefixMatcher matcher = item.getPrefixMatcher();
    int rank = 2;
    for (String name : item.getLookupElement().getAllLookupStrings()) {
      if (name.equals(matcher.getPrefix())) return 0;
      if (matcher.isStartMatch(name)) rank = 1;
    }
    return rank;
  }
}
