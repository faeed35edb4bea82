/*
 * Declares the problem-reporting operations Go inspections call, mirroring the platform holder's
 * overloads. The overloads attach a message to an element, a range within it, a start-to-end
 * element span or a reference. Accessors expose the file, inspection manager and project the
 * problems belong to, and whether the run is on the fly.
 */
package com.selradex.inspections.core;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Counterpart of {@link com.intellij.codeInspection.ProblemsHolder} that takes {@link GoInspectionMessage}s
 * instead of plain message strings.
 */
public interface GoProblemsHolder {

  void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType highlightType, LocalQuickFix @Nullable... fixes);
  
  /**
   * The caller passes onTheFly explicitly here instead of relying on isOnTheFly.
   */
  void registerProblem(@NotNull PsiElement startElement, @NotNull PsiElement endElement, @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix @Nullable... fixes);
  
  /**
   * This is the only overload that takes a plain string plus a separate problem ID rather than a
   * GoInspectionMessage.
   */
  void registerProblem(@NotNull PsiReference reference, @NotNull String problemID,
                       @NotNull @InspectionMessage String descriptionTemplate,
                       @NotNull ProblemHighlightType highlightType);
  
  /**
   * A null rangeInElement is allowed and carries no explicit range within the element.
   */
  void registerProblem(@NotNull PsiElement psiElement, @Nullable TextRange rangeInElement, @NotNull GoInspectionMessage message,
                       LocalQuickFix @Nullable ... fixes);
  
  void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message,
                       @NotNull ProblemHighlightType highlightType,
                       @Nullable TextRange rangeInElement, LocalQuickFix @Nullable... fixes);
  
  /**
   * Takes neither a highlight type nor a range, leaving both to the implementation.
   */
  void registerProblem(@NotNull PsiElement psiElement, @NotNull GoInspectionMessage message, LocalQuickFix @Nullable ... fixes);

  boolean isOnTheFly();

  @NotNull
  PsiFile getFile();

  @NotNull
  InspectionManager getManager();

  @NotNull
  Project getProject();
}
