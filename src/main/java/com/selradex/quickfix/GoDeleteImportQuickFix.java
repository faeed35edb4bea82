/*
 * Finds the import spec at or above the problem element and hands it, together with the import
 * declaration that encloses it, to GoImportOptimizer.deleteImportSpec.
 */
package com.selradex.quickfix;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportSpec;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the import the problem is on; an import declaration left empty is deleted too.
 */
public class GoDeleteImportQuickFix implements LocalQuickFix {
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.delete.import.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The search is non-strict, so the problem element may be the import spec itself as well as
    // something inside it.
    GoImportSpec spec = PsiTreeUtil.getNonStrictParentOfType(element, GoImportSpec.class);
    if (spec == null || !spec.isValid()) return;
    // tryCast passes null when the spec's parent is not an import declaration.
    GoImportOptimizer.deleteImportSpec(ObjectUtils.tryCast(spec.getParent(), GoImportDeclaration.class), spec);
  }
}
