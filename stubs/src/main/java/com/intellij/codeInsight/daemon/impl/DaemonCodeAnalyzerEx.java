// Stand-in for the host: the background highlighter, with access to the highlights it found.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public class DaemonCodeAnalyzerEx extends DaemonCodeAnalyzer {
  protected DaemonCodeAnalyzerEx(@NotNull Project project) {
    super(project);
  }

  public static @NotNull DaemonCodeAnalyzerEx getInstanceEx(@NotNull Project project) {
    return (DaemonCodeAnalyzerEx)getInstance(project);
  }

  /** Whether the background highlighter works on the file; it does not run without a screen. */
  public boolean isHighlightingAvailable(@NotNull PsiFile file) {
    return false;
  }

  /** Whether the background highlighter has found all errors of the file; it does not run without a screen. */
  public boolean isErrorAnalyzingFinished(@NotNull PsiFile file) {
    return false;
  }

  /**
   * Hands the highlights of at least that severity in the range to the processor; false if it stopped.
   * The background highlighter does not run without a screen, so no document has highlights.
   */
  public static boolean processHighlights(@NotNull Document document, @NotNull Project project, @NotNull HighlightSeverity minSeverity,
                                          int startOffset, int endOffset, @NotNull Processor<? super HighlightInfo> processor) {
    return true;
  }
}
