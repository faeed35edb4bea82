// Stand-in for the host: a usage that can be carried over into a model branch.
package com.intellij.model;

import com.intellij.usageView.UsageInfo;

import org.jetbrains.annotations.NotNull;

public interface BranchableUsageInfo {
  @NotNull
  UsageInfo obtainBranchCopy(@NotNull ModelBranch branch);
}
