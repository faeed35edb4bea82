// Stand-in for the host: a fix offered for a problem found by a local inspection.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface LocalQuickFix extends FileModifier {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  /** The text shown for this very fix; the family name unless a fix says otherwise. */
  default @NotNull String getName() {
    return getFamilyName();
  }

  @NotNull String getFamilyName();

  /** Applies the fix to the PSI of the problem's element. */
  void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor);
}
