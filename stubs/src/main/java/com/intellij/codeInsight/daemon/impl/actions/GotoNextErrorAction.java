// Stand-in for the host: GotoNextErrorAction ("GotoNextError"), the caret to the next problem that the registered annotators and local inspections report in the file.
package com.intellij.codeInsight.daemon.impl.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.intention.actions.ShowIntentionActionsAction;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * The problems are the annotations of weak-warning level and above that the registered {@code annotator}s of the file's
 * language make, and what its registered {@code localInspection}s enabled by default report (not as INFORMATION). The
 * caret goes to the start of the first one after it, else of the first in the file.
 */
public class GotoNextErrorAction extends CodeInsightAction {
  @Override
  protected @NotNull CodeInsightActionHandler getHandler() {
    return (project, editor, file) -> {
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      TreeSet<Integer> starts = ReadAction.compute(() -> problemStarts(file));
      Integer next = starts.higher(editor.getCaretModel().getOffset());
      if (next == null && !starts.isEmpty()) next = starts.first();
      if (next == null) return;
      editor.getSelectionModel().removeSelection();
      editor.getCaretModel().moveToOffset(next);
    };
  }

  private static @NotNull TreeSet<Integer> problemStarts(@NotNull PsiFile file) {
    List<PsiElement> elements = ShowIntentionActionsAction.elements(file);
    TreeSet<Integer> starts = new TreeSet<>();
    for (Annotation annotation : ShowIntentionActionsAction.annotations(file, elements)) {
      if (annotation.getSeverity().compareTo(HighlightSeverity.WEAK_WARNING) >= 0) starts.add(annotation.getStartOffset());
    }
    for (ProblemDescriptor problem : ShowIntentionActionsAction.problems(file, elements)) {
      if (problem.getTextRange() != null && problem.getHighlightType() != ProblemHighlightType.INFORMATION) starts.add(problem.getTextRange().getStartOffset());
    }
    return starts;
  }
}
