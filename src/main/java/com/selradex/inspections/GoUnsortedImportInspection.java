/*
 * Flags Go import elements that are out of order and offers two fixes: reorder them, or open the
 * Go code style settings on the imports tab. The visitor asks GoImportsSorter for the unsorted
 * elements of the whole file and registers a problem for each one. The sort fix builds a new
 * sorter from the file when it is applied rather than reusing the one from highlighting.
 */
package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoVisitor;
import com.selradex.util.GoImportsSorter;
import com.intellij.application.options.CodeStyleConfigurableWrapper;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Implementing CleanupLocalInspectionTool lets this inspection run during batch code cleanup as
 * well as in the editor.
 */
public class GoUnsortedImportInspection extends GoInspectionBase implements CleanupLocalInspectionTool {

  @Override
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    // Code fragments are rejected before the base class check runs, so only real Go files are
    // inspected.
    return !(file instanceof GoCodeFragment) && super.isEnabledOnFile(file);
  }

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder problemsHolder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitGoFile(@NotNull GoFile file) {
        GoImportsSorter sorter = GoImportsSorter.forFile(file);
        for (PsiElement e : sorter.getUnsortedElements()) {
          // Each unsorted element gets its own problem, so a file with three misplaced imports
          // shows three highlights, each offering both fixes.
          problemsHolder.registerProblem(e,
                                         message("go.inspection.problem.imports.are.not.sorted"),
                                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                         new GoSortImportsQuickFix(), new GoChangeImportSortSettingsQuickFix());
        }
      }
    };
  }

  private static class GoSortImportsQuickFix implements LocalQuickFix {

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.sort.imports");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The file may have changed since highlighting, so the sorter is rebuilt and sorting runs
      // only if elements are still unsorted. A non-Go file is left alone.
      PsiFile file = descriptor.getStartElement().getContainingFile();
      if (file instanceof GoFile) {
        GoImportsSorter sorter = GoImportsSorter.forFile((GoFile)file);
        if (!sorter.getUnsortedElements().isEmpty()) {
          sorter.sortImports();
        }
      }
    }
  }

  public static void openImportCodeStyleSettings(@NotNull Project project) {
    String goCodeStyleId = CodeStyleConfigurableWrapper.getConfigurableId("Go");
    // The dialog opens later through the application's invokeLater queue. This filter picks the
    // configurable whose id matches the Go code style id, and any configurable that is not a
    // wrapper counts as no match.
    ApplicationManager.getApplication().invokeLater(() -> ShowSettingsUtil.getInstance().showSettingsDialog(project, c -> {
      CodeStyleConfigurableWrapper codeStyleConfigurableWrapper = ObjectUtils.tryCast(c, CodeStyleConfigurableWrapper.class);
      return goCodeStyleId.equals(codeStyleConfigurableWrapper != null ? codeStyleConfigurableWrapper.getId() : null);
    }, c -> {
      // Once the Go code style page is shown, it switches to the imports tab. Any other
      // configurable type is left unchanged.
      CodeStyleConfigurableWrapper codeStyleConfigurableWrapper = ObjectUtils.tryCast(c, CodeStyleConfigurableWrapper.class);
      if (codeStyleConfigurableWrapper != null) {
        codeStyleConfigurableWrapper.selectTab(GoBundle.message("go.fmt.imports.tab.title"));
      }
    }));
  }

  /**
   * LowPriorityAction places this fix below the sort fix in the list of fixes.
   */
  private static class GoChangeImportSortSettingsQuickFix implements LocalQuickFix, LowPriorityAction {

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.change.import.sorting.settings.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      openImportCodeStyleSettings(project);
    }
  }
}
