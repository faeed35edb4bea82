// Stand-in for the host: collects the problems one inspection reports on one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(@NotNull InspectionManager manager, @NotNull PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(@NotNull PsiElement psiElement, @NotNull String descriptionTemplate, LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix @Nullable ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, (TextRange)null, descriptionTemplate, highlightType, myOnTheFly, fixes));
  }

  public void registerProblem(@NotNull PsiElement psiElement,
                              @Nullable TextRange rangeInElement,
                              @NotNull String descriptionTemplate,
                              LocalQuickFix @Nullable ... fixes) {
    registerProblem(psiElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public void registerProblem(@NotNull PsiElement psiElement,
                              @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType,
                              @Nullable TextRange rangeInElement,
                              LocalQuickFix @Nullable ... fixes) {
    registerProblem(myManager.createProblemDescriptor(psiElement, rangeInElement, descriptionTemplate, highlightType, myOnTheFly, fixes));
  }

  /** Reports a problem on the reference's range; a reference that offers fixes gives them to the problem. */
  public void registerProblem(@NotNull PsiReference reference,
                              @NotNull String descriptionTemplate,
                              @NotNull ProblemHighlightType highlightType) {
    LocalQuickFix[] fixes = reference instanceof LocalQuickFixProvider ? ((LocalQuickFixProvider)reference).getQuickFixes() : null;
    registerProblem(reference.getElement(), descriptionTemplate, highlightType, reference.getRangeInElement(), fixes);
  }

  /**
   * Every descriptor it is given is added here; IntelliJ's own holder also checks that the
   * problem's element lies in the holder's file before keeping it.
   */
  public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
    myProblems.add(problemDescriptor);
  }

  public @NotNull List<ProblemDescriptor> getResults() {
    return Collections.unmodifiableList(myProblems);
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull InspectionManager getManager() {
    return myManager;
  }

  public @NotNull Project getProject() {
    return myManager.getProject();
  }
}
