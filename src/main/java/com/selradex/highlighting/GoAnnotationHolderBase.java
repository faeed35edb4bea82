/*
 * Wraps an IntelliJ AnnotationHolder so Go highlighting code can reach the file being annotated,
 * record inspection statistics for it, and turn an element and a message into a ProblemDescriptor.
 * getProblemRange works in absolute file offsets, and createDescriptor converts a range back to
 * element-relative offsets, so the two-argument createDescriptor chains the two.
 */
package com.selradex.highlighting;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionStatisticsReporter;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class GoAnnotationHolderBase {
  @NotNull
  protected final AnnotationHolder myHolder;

  public GoAnnotationHolderBase(@NotNull AnnotationHolder holder) {
    myHolder = holder;
  }

  @NotNull
  public AnnotationHolder getOriginalHolder() {
    return myHolder;
  }

  @NotNull
  public PsiFile getFile() {
    // The file comes from the holder's current annotation session, so this only has a meaning
    // while an annotation pass is running.
    return myHolder.getCurrentAnnotationSession().getFile();
  }

  protected void collectStatistics(@NotNull GoInspectionMessage message) {
    PsiFile file = getFile();
    GoInspectionStatisticsReporter.collectStatistics(file.getProject(), file, message);
  }

  @NotNull
  static TextRange getProblemRange(@NotNull PsiElement elt) {
    TextRange rangeInElement = GoInspectionUtil.getProblemRangeInElement(elt);
    // GoInspectionUtil may supply a sub-range relative to the element, which is shifted into file
    // coordinates: a range 2..5 in an element starting at offset 100 becomes 102..105. With no
    // sub-range, the element's whole text range is used.
    TextRange range = rangeInElement != null ? rangeInElement.shiftRight(elt.getTextRange().getStartOffset()) : elt.getTextRange();
    return range;
  }

  @NotNull
  public static ProblemDescriptor createDescriptor(@NotNull PsiElement element,
                                                   @NotNull TextRange range,
                                                   @NotNull GoInspectionMessage message) {
    // A range equal to the element's own range becomes null, which makes the descriptor cover the
    // whole element. Any other range is shifted left by the element's text offset, so 102..105
    // with offset 100 turns back into 2..5.
    TextRange rangeInElement = !range.equals(element.getTextRange()) ? range.shiftLeft(element.getTextOffset()) : null;
    InspectionManager manager = InspectionManager.getInstance(element.getProject());
    // Uses the generic error-or-warning highlight type, the on-the-fly flag set to true and no
    // quick fixes. The message text comes from GoInspectionMessage.toString().
    return manager.createProblemDescriptor(element,
                                           rangeInElement,
                                           message.toString(),
                                           ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                           true,
                                           new LocalQuickFix[0]);
  }

  @NotNull
  public static ProblemDescriptor createDescriptor(@NotNull PsiElement element,
                                                   @NotNull GoInspectionMessage message) {
    return createDescriptor(element, getProblemRange(element), message);
  }
}
