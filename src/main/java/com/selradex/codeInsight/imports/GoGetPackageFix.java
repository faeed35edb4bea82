/*
 * Quick fix that hands an import path to GoGetPackageUtil.goGetPackage, together with the module
 * of the flagged element when there is one; its text shows the path.
 */
package com.selradex.codeInsight.imports;

import com.selradex.i18n.GoBundle;
import com.selradex.util.GoGetPackageUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Downloads a package that an import names but that is nowhere to be found, with go get.
 */
public class GoGetPackageFix implements LocalQuickFix {
  @NotNull private final String myImportPath;

  public GoGetPackageFix(@NotNull String importPath) {
    myImportPath = importPath;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getName() {
    return GoBundle.message("go.fix.go.get.package.text", myImportPath);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.go.get.package.name");
  }

  @Override
  public boolean startInWriteAction() {
    // The fix is not wrapped in a write action, so the work goGetPackage starts runs without the
    // write lock held.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // A descriptor whose element is gone passes a null module instead of failing.
    GoGetPackageUtil.goGetPackage(project, element != null ? ModuleUtilCore.findModuleForPsiElement(element) : null, myImportPath);
  }
}
