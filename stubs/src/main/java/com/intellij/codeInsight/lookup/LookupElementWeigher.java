// Stand-in for the host: gives completion items a comparable weight for sorting.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LookupElementWeigher {
  private final String myId;

  protected LookupElementWeigher(@NotNull String id) {
    myId = id;
  }

  public abstract @Nullable Comparable weigh(@NotNull LookupElement element);

  @Override
  public String toString() {
    return myId;
  }
}
