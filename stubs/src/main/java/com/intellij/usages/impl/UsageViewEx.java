// Stand-in for the host: a usage view that usages are added to while the search runs.
package com.intellij.usages.impl;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageView;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface UsageViewEx extends UsageView {
  void appendUsagesInBulk(@NotNull Collection<? extends Usage> usages);

  void waitForUpdateRequestsCompletion();

  void setSearchInProgress(boolean searchInProgress);
}
