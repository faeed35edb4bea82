// Stand-in for the host: the usage view; keeps the usages it was given and filters them by the active rules.
package com.intellij.usages.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Factory;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageSearcher;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.usages.rules.UsageFilteringRule;
import com.intellij.usages.rules.UsageFilteringRuleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageViewImpl implements UsageViewEx {
  private final Project myProject;
  private final UsageViewPresentation myPresentation;
  private final UsageTarget[] myTargets;
  private final Factory<? extends UsageSearcher> myUsageSearcherFactory;
  private final Set<Usage> myUsages = new LinkedHashSet<>();
  /**
   * This is never read here; the host's view uses it to show that the search is still running.
   */
  private boolean mySearchInProgress = true;

  public UsageViewImpl(@NotNull Project project, @NotNull UsageViewPresentation presentation, UsageTarget @NotNull [] targets,
                       @Nullable Factory<? extends UsageSearcher> usageSearcherFactory) {
    myProject = project;
    myPresentation = presentation;
    myTargets = targets;
    myUsageSearcherFactory = usageSearcherFactory;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull UsageViewPresentation getPresentation() {
    return myPresentation;
  }

  /** The rules of all registered providers. */
  protected UsageFilteringRule @NotNull [] getActiveFilteringRules(Project project) {
    List<UsageFilteringRule> rules = new ArrayList<>();
    for (UsageFilteringRuleProvider provider : UsageFilteringRuleProvider.EP_NAME.getExtensionList()) {
      rules.addAll(Arrays.asList(provider.getActiveRules(project)));
    }
    return rules.toArray(UsageFilteringRule.EMPTY_ARRAY);
  }

  @Override
  public synchronized void appendUsagesInBulk(@NotNull Collection<? extends Usage> usages) {
    myUsages.addAll(usages);
  }

  /** Usages are added at once, so there is nothing to wait for. */
  @Override
  public void waitForUpdateRequestsCompletion() {
  }

  @Override
  public void setSearchInProgress(boolean searchInProgress) {
    mySearchInProgress = searchInProgress;
  }

  /** The usages that every active rule lets through. */
  @Override
  public synchronized @NotNull Set<Usage> getUsages() {
    // The rules are fetched anew on each call rather than on RULES_CHANGED, so a change to them
    // shows at the next call.
    UsageFilteringRule[] rules = getActiveFilteringRules(myProject);
    Set<Usage> visible = new LinkedHashSet<>();
    for (Usage usage : myUsages) {
      boolean shown = true;
      for (UsageFilteringRule rule : rules) {
        if (!rule.isVisible(usage, myTargets)) {
          shown = false;
          break;
        }
      }
      if (shown) visible.add(usage);
    }
    return visible;
  }
}
