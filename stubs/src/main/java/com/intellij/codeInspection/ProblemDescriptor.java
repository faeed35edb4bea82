// Stand-in for the host: one problem found by an inspection (element, range, message, highlight type, fixes).
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  /** The element the problem is reported on: the start element, or their common parent for a start/end pair. */
  PsiElement getPsiElement();

  @Nullable PsiElement getStartElement();

  /** The highlighted range relative to {@link #getPsiElement()}, or null for the whole element. */
  @Nullable TextRange getTextRangeInElement();

  /** The highlighted range in file offsets. */
  @Nullable TextRange getTextRange();

  /** The message as the inspection gave it; "#ref" stands for the highlighted text. */
  @NotNull String getDescriptionTemplate();

  LocalQuickFix @Nullable [] getFixes();

  /** How the problem is highlighted; INFORMATION is no problem, only a place that offers its fixes. */
  @NotNull ProblemHighlightType getHighlightType();

  /** Zero-based line of the start of the highlighted range, -1 if the element is gone. */
  int getLineNumber();
}
