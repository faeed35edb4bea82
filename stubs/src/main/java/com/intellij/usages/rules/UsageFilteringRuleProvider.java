// Stand-in for the host: gives the filtering rules of usage views and the actions that switch them.
package com.intellij.usages.rules;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.UsageView;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

public interface UsageFilteringRuleProvider {
  ExtensionPointName<UsageFilteringRuleProvider> EP_NAME = ExtensionPointName.create("com.intellij.usageFilteringRuleProvider");
  /** Published when the active rules changed, so that views filter again. */
  Topic<Runnable> RULES_CHANGED = new Topic<>("usage view rules changed", Runnable.class);

  UsageFilteringRule @NotNull [] getActiveRules(@NotNull Project project);

  AnAction @NotNull [] createFilteringActions(@NotNull UsageView view);
}
