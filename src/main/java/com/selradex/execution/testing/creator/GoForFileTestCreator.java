/*
 * Generates tests for every function and method of the current file that canGenerateTest accepts.
 * A test file yields no functions.
 */
package com.selradex.execution.testing.creator;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.intellij.openapi.editor.Editor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForFileTestCreator extends GoGeneratingTestCreator {
  @Override
  protected List<GoFunctionOrMethodDeclaration> getFunctions(@NotNull Editor editor, @NotNull GoFile file) {
    List<GoFunctionOrMethodDeclaration> result = new ArrayList<>();
    if (!GoTestFinder.isTestFile(file)) {
      // Functions are added before methods, so the list is grouped by kind rather than kept in
      // source order.
      result.addAll(ContainerUtil.filter(file.getFunctions(), GoForFileTestCreator::canGenerateTest));
      result.addAll(ContainerUtil.filter(file.getMethods(), GoForFileTestCreator::canGenerateTest));
    }
    return result;
  }

  @Nullable
  @Override
  public String getPresentableText() {
    return GoBundle.message("go.test.creator.test.for.file.name");
  }
}
