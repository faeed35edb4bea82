/*
 * Builds a GoUsageView for usages that have already been found. The project comes from the first
 * usage backed by a PSI element. The usages are appended in bulk, and a non-cancellable modal task
 * then blocks until the view has handled its pending updates. Only after that is the search marked
 * finished.
 */
package com.selradex.usages;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Factory;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageSearcher;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.usages.impl.UsageViewEx;
import com.intellij.usages.impl.UsageViewFactory;
import com.intellij.usages.rules.PsiElementUsage;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoUsageViewFactory implements UsageViewFactory {
  @Nullable
  @Override
  public UsageViewEx createUsageView(UsageTarget @NotNull [] targets,
                                     Usage @NotNull [] usages,
                                     @NotNull UsageViewPresentation presentation,
                                     Factory<? extends UsageSearcher> usageSearcherFactory) {
    Project project = getProject(usages);
    // Returns null when no usage carries an element, which includes an empty array, because no
    // project can be derived.
    if (project == null) return null;
    final UsageViewEx usageView = new GoUsageView(project, presentation, targets, usageSearcherFactory);
    if (usages.length != 0) {
      usageView.appendUsagesInBulk(Arrays.asList(usages));
      // The false argument makes the modal task non-cancellable. Waiting here ensures the view is
      // filled before it is returned.
      ProgressManager.getInstance().run(new Task.Modal(project, UsageViewBundle.message("progress.title.waiting.for.usages"), false) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          usageView.waitForUpdateRequestsCompletion();
        }
      });
    }
    // Called even when there are zero usages, so the view does not stay in the searching state.
    usageView.setSearchInProgress(false);
    return usageView;
  }

  @Nullable
  private static Project getProject(Usage @NotNull [] usages) {
    for (Usage usage : usages) {
      // Usages that are not PSI-based, and usages whose element is null, are skipped.
      PsiElement element = usage instanceof PsiElementUsage ? ((PsiElementUsage)usage).getElement() : null;
      if (element != null) {
        return element.getProject();
      }
    }
    return null;
  }
}
