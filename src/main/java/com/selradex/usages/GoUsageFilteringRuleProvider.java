/*
 * Usage-view filtering for Go, with one rule that hides usages inside Go comments and a toggle
 * action that controls it. Both read the global SHOW_USAGES_IN_COMMENTS setting: getActiveRules
 * returns the rule only while the setting is false. Toggling the action writes the setting and
 * publishes RULES_CHANGED on the project bus, so views apply the rule set again.
 */
package com.selradex.usages;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageView;
import com.intellij.usages.rules.PsiElementUsage;
import com.intellij.usages.rules.UsageFilteringRule;
import com.intellij.usages.rules.UsageFilteringRuleProvider;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUsageFilteringRuleProvider implements UsageFilteringRuleProvider {
  /**
   * A single shared instance, visible in the package and placed in RULES.
   */
  final static ExcludeUsagesInCommentsRule HIDE_USAGES_IN_COMMENTS_RULE = new ExcludeUsagesInCommentsRule();
  private final static UsageFilteringRule[] RULES = new UsageFilteringRule[]{
    HIDE_USAGES_IN_COMMENTS_RULE,
  };

  @NotNull
  @Override
  public UsageFilteringRule[] getActiveRules(@NotNull Project project) {
    // When the setting is true nothing is filtered; when it is false the comment rule is active.
    UsageFilteringRule[] result =
      GoUsageSettings.getInstance().SHOW_USAGES_IN_COMMENTS ? UsageFilteringRule.EMPTY_ARRAY : RULES;
    return result;
  }

  @NotNull
  @Override
  public AnAction[] createFilteringActions(@NotNull UsageView view) {
    return new AnAction[]{new ShowUsagesInCommentsAction(view)};
  }

  private static final class ShowUsagesInCommentsAction extends ToggleAction implements DumbAware {
    private final UsageView myView;

    private ShowUsagesInCommentsAction(@NotNull UsageView view) {
      super(GoBundle.message("go.find.usages.show.usages.in.comments.text"),
            GoBundle.message("go.find.usages.show.usages.in.comments.description"), AllIcons.Actions.InlayRenameInCommentsActive);
      myView = view;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      GoUsageView goUsageView = ObjectUtils.tryCast(myView, GoUsageView.class);
      // Hidden and disabled only for a GoUsageView that is in refactoring mode; any other view
      // shows the toggle.
      e.getPresentation().setEnabledAndVisible(goUsageView == null || !goUsageView.isRefactoring());
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return GoUsageSettings.getInstance().SHOW_USAGES_IN_COMMENTS;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // The setting is stored even when the event has no project, but then no RULES_CHANGED notice
      // is published.
      GoUsageSettings.getInstance().SHOW_USAGES_IN_COMMENTS = state;
      Project project = e.getProject();
      if (project == null) return;
      project.getMessageBus().syncPublisher(UsageFilteringRuleProvider.RULES_CHANGED).run();
    }
  }

  static class ExcludeUsagesInCommentsRule implements UsageFilteringRule {
    /**
     * Only the enclosing provider creates it, through the shared constant.
     */
    private ExcludeUsagesInCommentsRule() {
    }

    @Override
    public boolean isVisible(@NotNull Usage usage, @NotNull UsageTarget @NotNull [] targets) {
      // Usages without a PSI element give null, which isGoComment rejects, so those usages stay
      // visible.
      PsiElement element = usage instanceof PsiElementUsage ? ((PsiElementUsage)usage).getElement() : null;
      return !isGoComment(element);
    }

    private static boolean isGoComment(@Nullable PsiElement element) {
      // Comments in non-Go files are not hidden by this rule.
      return element instanceof PsiComment && element.getContainingFile() instanceof GoFile;
    }
  }
}
