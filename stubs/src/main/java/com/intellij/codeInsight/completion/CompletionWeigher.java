// Stand-in for the host: weighs a completion item at a completion location; larger weights are listed first.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompletionWeigher {
  public abstract @Nullable Comparable weigh(@NotNull LookupElement element, @NotNull CompletionLocation location);
}
