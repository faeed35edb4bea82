// Stand-in for the host: a view of found usages.
package com.intellij.usages;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface UsageView {
  /** The usages the view holds. */
  @NotNull Set<Usage> getUsages();
}
