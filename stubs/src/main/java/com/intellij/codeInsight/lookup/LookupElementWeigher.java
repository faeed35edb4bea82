// Stand-in for the host: gives completion items a comparable weight for sorting.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LookupElementWeigher {
  private final String myId;
  private final boolean myNegated;

  /** Smaller weights are listed first. */
  protected LookupElementWeigher(@NotNull String id) {
    this(id, false);
  }

  /** Negated: larger weights are listed first. */
  protected LookupElementWeigher(@NotNull String id, boolean negated) {
    myId = id;
    myNegated = negated;
  }

  public boolean isNegated() {
    return myNegated;
  }

  public abstract @Nullable Comparable weigh(@NotNull LookupElement element);

  @Override
  public String toString() {
    return myId;
  }
}
