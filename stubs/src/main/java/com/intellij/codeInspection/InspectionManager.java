// Stand-in for the host: the per-project factory of problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Concrete and publicly constructible here, whereas the host class is abstract and its
 * implementation comes from the platform.
 */
public class InspectionManager {
  private static final Map<Project, InspectionManager> INSTANCES = new WeakHashMap<>();

  private final Project myProject;

  public InspectionManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull InspectionManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      // One manager per project, made on first use and held weakly by its project, where the host
      // gets it as a project service.
      return INSTANCES.computeIfAbsent(project, InspectionManager::new);
    }
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement psiElement,
                                                            @Nullable TextRange rangeInElement,
                                                            @NotNull String descriptionTemplate,
                                                            @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly,
                                                            LocalQuickFix @Nullable ... fixes) {
    return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, rangeInElement, onTheFly);
  }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement startElement,
                                                            @NotNull PsiElement endElement,
                                                            @NotNull String descriptionTemplate,
                                                            @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly,
                                                            LocalQuickFix @Nullable ... fixes) {
    return new ProblemDescriptorBase(startElement, endElement, descriptionTemplate, fixes, highlightType, null, onTheFly);
  }
}
