/*
 * Usage view that can be switched into a refactoring mode, in which the rule hiding usages in
 * comments is dropped from the active filtering rules. markAsRefactoring sets the flag and then
 * publishes a rules-changed event so the view recomputes its filters. Calling setRefactoring alone
 * sends no notification.
 */
package com.selradex.usages;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Factory;
import com.intellij.usages.UsageSearcher;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.usages.impl.UsageViewImpl;
import com.intellij.usages.rules.UsageFilteringRule;
import com.intellij.usages.rules.UsageFilteringRuleProvider;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUsageView extends UsageViewImpl {
  /**
   * Stays false until set through markAsRefactoring or setRefactoring, and is read on each
   * filtering-rule query.
   */
  private boolean myRefactoring;

  public GoUsageView(@NotNull Project project,
                     @NotNull UsageViewPresentation presentation,
                     UsageTarget @NotNull [] targets,
                     @Nullable Factory<? extends UsageSearcher> usageSearcherFactory) {
    super(project, presentation, targets, usageSearcherFactory);
  }

  public boolean isRefactoring() {
    return myRefactoring;
  }

  public void setRefactoring(boolean val) {
    myRefactoring = val;
  }

  @Override
  protected UsageFilteringRule @NotNull [] getActiveFilteringRules(Project project) {
    UsageFilteringRule[] rules = super.getActiveFilteringRules(project);
    if (myRefactoring) {
      // Removes the shared rule instance by identity, and every other rule keeps its order.
      return ContainerUtil.filter(rules, r -> r != GoUsageFilteringRuleProvider.HIDE_USAGES_IN_COMMENTS_RULE)
        .toArray(UsageFilteringRule.EMPTY_ARRAY);
    }
    return rules;
  }

  public static void markAsRefactoring(@NotNull UsageView usageView) {
    // Views of any other class are ignored without error.
    GoUsageView goUsageView = ObjectUtils.tryCast(usageView, GoUsageView.class);
    if (goUsageView != null) {
      goUsageView.setRefactoring(true);
      Project p = goUsageView.getProject();
      // Published only after the flag is set, so listeners that re-query getActiveFilteringRules
      // receive the reduced list.
      p.getMessageBus().syncPublisher(UsageFilteringRuleProvider.RULES_CHANGED).run();
    }
  }
}
