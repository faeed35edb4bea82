// Stand-in for the host: DecoratingItemsPolicy, which completion items (by their ranking scores, best first) get a mark.
package com.intellij.internal.ml.completion;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface DecoratingItemsPolicy {
  /** The positions of the items to mark. */
  @NotNull Set<Integer> itemsToDecorate(@NotNull List<Double> scores);

  /** Marks the items whose score reaches the threshold. */
  final class ByAbsoluteThreshold implements DecoratingItemsPolicy {
    private final double myThreshold;

    public ByAbsoluteThreshold(double threshold) {
      myThreshold = threshold;
    }

    @Override
    public @NotNull Set<Integer> itemsToDecorate(@NotNull List<Double> scores) {
      Set<Integer> result = new LinkedHashSet<>();
      for (int i = 0; i < scores.size(); i++) {
        if (scores.get(i) >= myThreshold) result.add(i);
      }
      return result;
    }
  }

  /** Marks the first item when its score is at least the threshold times the second one's. */
  final class ByRelativeThreshold implements DecoratingItemsPolicy {
    private final double myThreshold;

    public ByRelativeThreshold(double threshold) {
      myThreshold = threshold;
    }

    @Override
    public @NotNull Set<Integer> itemsToDecorate(@NotNull List<Double> scores) {
      Set<Integer> result = new HashSet<>();
      if (scores.size() == 1 || scores.size() > 1 && scores.get(0) >= myThreshold * scores.get(1)) result.add(0);
      return result;
    }
  }

  /** Marks the items every policy marks. */
  final class Composite implements DecoratingItemsPolicy {
    private final DecoratingItemsPolicy[] myPolicies;

    public Composite(DecoratingItemsPolicy @NotNull ... policies) {
      myPolicies = policies;
    }

    @Override
    public @NotNull Set<Integer> itemsToDecorate(@NotNull List<Double> scores) {
      Set<Integer> result = null;
      for (DecoratingItemsPolicy policy : myPolicies) {
        Set<Integer> items = policy.itemsToDecorate(scores);
        if (result == null) result = new LinkedHashSet<>(items);
        else result.retainAll(items);
      }
      return result != null ? result : new HashSet<>();
    }
  }
}
