/*
 * Defines the generate action for a table-driven test, which takes its menu text and description
 * from the message bundle and works like the benchmark action but uses the gotest framework, the
 * TEST function type and the "Go Table Test.go" template.
 */
package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.generate.GoGenerateTestActionBase;
import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoUtil;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class GoTableTestGenerateAction extends GoGenerateTestActionBase {
  public GoTableTestGenerateAction() {
    super(GotestFramework.INSTANCE, new GoGenerateTestActionHandler(GoTestFunctionType.TEST, "Go Table Test.go"));

    Presentation templatePresentation = getTemplatePresentation();
    templatePresentation.setText(GoBundle.message("go.test.generate.table.test.text"));
    templatePresentation.setDescription(GoBundle.message("go.test.generate.table.test.description"));
  }

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // Subtest support of the SDK for the file's module is checked before the base class, so
    // without it this returns false whatever the base checks would say.
    if (!GoSdkService.getInstance(project).getSdk(GoUtil.module(file)).supportsSubTests()) {
      return false;
    }
    return super.isValidForFile(project, editor, file);
  }
}
