// Stand-in for the host: hides some usages in a usage view.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;

import org.jetbrains.annotations.NotNull;

public interface UsageFilteringRule {
  UsageFilteringRule[] EMPTY_ARRAY = new UsageFilteringRule[0];

  boolean isVisible(@NotNull Usage usage, @NotNull UsageTarget @NotNull [] targets);
}
