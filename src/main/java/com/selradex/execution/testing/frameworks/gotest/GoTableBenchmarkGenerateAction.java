/*
 * Defines the generate action for a table-driven benchmark, built on the gobench framework with a
 * handler for the BENCHMARK function type and the "Go Table Benchmark.go" template; it applies to
 * a file only when the SDK of that file's module supports subtests and the base class also accepts
 * the file.
 */
package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.execution.testing.frameworks.gobench.GobenchFramework;
import com.selradex.generate.GoGenerateTestActionBase;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class GoTableBenchmarkGenerateAction extends GoGenerateTestActionBase {

  public GoTableBenchmarkGenerateAction() {
    super(GobenchFramework.INSTANCE, new GoGenerateTestActionHandler(GoTestFunctionType.BENCHMARK, "Go Table Benchmark.go"));

    Presentation templatePresentation = getTemplatePresentation();
    templatePresentation.setText(GoBundle.message("go.test.generate.table.benchmark.text"));
    templatePresentation.setDescription(GoBundle.message("go.test.generate.table.benchmark.description"));
  }

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // The SDK check runs first, so an SDK without subtest support makes this return false before
    // the base class checks run.
    if (!GoSdkService.getInstance(project).getSdk(GoUtil.module(file)).supportsSubTests()) {
      return false;
    }
    return super.isValidForFile(project, editor, file);
  }
}
