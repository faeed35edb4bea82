package com.selradex.inspections.core;

import com.selradex.statistics.errors.GoProgrammingErrorsStatisticsCollector;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the problems that Go inspections and annotators find, by message id.
 */
public final class GoInspectionStatisticsReporter {
  private GoInspectionStatisticsReporter() {
  }

  public static void collectStatistics(@NotNull Project project, @NotNull PsiFile file, @NotNull GoInspectionMessage message) {
    String id = message.getId();
    // Messages without an id, and problems in files that are not on disk (code fragments, previews),
    // are not counted.
    if (id == null || project.isDisposed() || !file.isPhysical()) return;
    GoProgrammingErrorsStatisticsCollector.reportInspectionProblem(project, id);
  }
}
