// Stand-in for the host: the background highlighter of a project's open files.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public abstract class DaemonCodeAnalyzer {
  private static final Map<Project, DaemonCodeAnalyzer> INSTANCES = new WeakHashMap<>();

  private final Project myProject;

  protected DaemonCodeAnalyzer(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DaemonCodeAnalyzer getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new DaemonCodeAnalyzerEx(p) {});
    }
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** Highlights all open files again; without a screen no file is open in an editor, so there is nothing to redo. */
  public void restart() {
  }

  /** Highlights the file again; without a screen it is not open in an editor, so there is nothing to redo. */
  public void restart(@NotNull PsiFile file) {
  }
}
