// Stand-in for the host: an inspection that checks one file at a time through a PSI visitor.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return PsiElementVisitor.EMPTY_VISITOR;
  }

  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                                 boolean isOnTheFly,
                                                 @NotNull LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  /** Whether the inspection needs the whole file even when only a part of it changed. */
  public boolean runForWholeFile() {
    return false;
  }

  /** Runs the inspection over the whole file: every element of the file is visited once, in text order. */
  public ProblemDescriptor @NotNull [] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    List<ProblemDescriptor> problems = processFile(file, manager, isOnTheFly);
    return problems.toArray(ProblemDescriptor.EMPTY_ARRAY);
  }

  @NotNull List<ProblemDescriptor> processFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    ProblemsHolder holder = new ProblemsHolder(manager, file, isOnTheFly);
    TextRange range = new TextRange(0, file.getTextLength());
    LocalInspectionToolSession session = new LocalInspectionToolSession(file, range);
    PsiElementVisitor visitor = buildVisitor(holder, isOnTheFly, session);
    if (visitor == PsiElementVisitor.EMPTY_VISITOR) return holder.getResults();
    Deque<PsiElement> stack = new ArrayDeque<>();
    stack.push(file);
    while (!stack.isEmpty()) {
      PsiElement element = stack.pop();
      element.accept(visitor);
      PsiElement child = element.getLastChild();
      while (child != null) {
        stack.push(child);
        child = child.getPrevSibling();
      }
    }
    return holder.getResults();
  }
}
