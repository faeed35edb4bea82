// Stand-in for the host: runs a set of local inspections over one file and gathers their problems.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.psi.PsiFile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class InspectionEngine {
  private InspectionEngine() {
  }

  /** The problems of each inspection (by short name) that found any. */
  public static @NotNull Map<String, List<ProblemDescriptor>> inspectEx(@NotNull List<? extends LocalInspectionToolWrapper> toolWrappers,
                                                                        @NotNull PsiFile file,
                                                                        @NotNull InspectionManager manager,
                                                                        boolean isOnTheFly,
                                                                        @NotNull ProgressIndicator indicator) {
    Map<String, List<ProblemDescriptor>> result = new LinkedHashMap<>();
    for (LocalInspectionToolWrapper wrapper : toolWrappers) {
      if (indicator.isCanceled()) break;
      List<ProblemDescriptor> problems = wrapper.getTool().processFile(file, manager, isOnTheFly);
      if (!problems.isEmpty()) result.put(wrapper.getShortName(), problems);
    }
    return result;
  }
}
