/*
 * A Generate-menu action tied to one test framework and one handler. The platform offers it only
 * where isValidForFile passes, and then runs the handler from getHandler, which does the
 * generating.
 */
package com.selradex.generate;

import com.selradex.execution.testing.GoTestFramework;
import com.selradex.psi.GoFile;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Generate-menu action that adds a test (or benchmark) function of a test framework to a Go test
 * file the framework handles.
 */
public abstract class GoGenerateTestActionBase extends CodeInsightAction {
  @NotNull private final GoTestFramework myFramework;
  @NotNull private final CodeInsightActionHandler myHandler;

  protected GoGenerateTestActionBase(@NotNull GoTestFramework framework, @NotNull CodeInsightActionHandler handler) {
    myFramework = framework;
    myHandler = handler;
  }

  @NotNull
  @Override
  protected CodeInsightActionHandler getHandler() {
    return myHandler;
  }

  @Override
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // A file must be a GoFile, have a name ending in "_test.go" and be accepted by the framework.
    // "a_test.go" reaches the framework check, while "a.go" stops at the name test.
    return file instanceof GoFile && file.getName().endsWith("_test.go") && myFramework.isAvailableOnFile(file);
  }
}
