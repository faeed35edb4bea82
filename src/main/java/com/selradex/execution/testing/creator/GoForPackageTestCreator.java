/*
 * Generates tests for the accepted functions and methods in every non-test Go file of the current
 * file's package. The output target is the file's directory rather than the file itself, so
 * availability also requires a parent directory.
 */
package com.selradex.execution.testing.creator;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.impl.GoPackage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForPackageTestCreator extends GoGeneratingTestCreator {
  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return super.isAvailable(project, editor, file) && file.getParent() != null;
  }

  @Override
  protected List<GoFunctionOrMethodDeclaration> getFunctions(@NotNull Editor editor, @NotNull GoFile file) {
    List<GoFunctionOrMethodDeclaration> result = new ArrayList<>();
    // A null package, whether from the cast or from GoPackage.of, leaves the list empty.
    GoPackage goPackage = ObjectUtils.doIfCast(file, GoFile.class, GoPackage::of);
    if (goPackage != null) {
      for (PsiFile f : goPackage.files()) {
        // Non-Go files and test files in the package are skipped; within each file, functions come
        // before methods.
        if (f instanceof GoFile && !GoTestFinder.isTestFile(f)) {
          result.addAll(ContainerUtil.filter(((GoFile)f).getFunctions(), GoForPackageTestCreator::canGenerateTest));
          result.addAll(ContainerUtil.filter(((GoFile)f).getMethods(), GoForPackageTestCreator::canGenerateTest));
        }
      }
    }

    return result;
  }

  @NotNull
  @Override
  protected String getTargetFile(@NotNull PsiFile file) {
    PsiDirectory parent = file.getParent();
    // For a file in /src/app, the target is /src/app. The base target is used only when there is
    // no parent, which isAvailable already rules out.
    return parent != null ? parent.getVirtualFile().getPath() : super.getTargetFile(file);
  }

  @Nullable
  @Override
  public String getPresentableText() {
    return GoBundle.message("go.test.creator.test.for.package.name");
  }
}
