/*
 * Reports import aliases that GoImportOptimizer finds redundant in a file's import map, marking
 * each alias identifier like an unused symbol with a quick fix that deletes the alias. The work
 * happens once per file in visitGoFile, which runForWholeFile allows, and code fragments are
 * skipped.
 */
package com.selradex.inspections;

import com.selradex.codeInsight.imports.GoImportOptimizer;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoDeleteQuickFix;
import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoRedundantImportAliasInspection extends GoInspectionBase implements CleanupLocalInspectionTool {
  @Override
  public boolean runForWholeFile() {
    return true;
  }

  @Override
  protected boolean isEnabledOnFile(@NotNull GoFile file) {
    return !(file instanceof GoCodeFragment) && super.isEnabledOnFile(file);
  }

  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder problemsHolder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitGoFile(@NotNull GoFile file) {
        // Each identifier returned is reported separately, so several redundant aliases in one
        // file give one problem each.
        for (PsiElement importIdentifier : GoImportOptimizer.findRedundantImportIdentifiers(file.getImportMap())) {
          problemsHolder.registerProblem(importIdentifier, message("go.inspection.problem.redundant.alias"),
                                         ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                         GoDeleteQuickFix.Fixes.DELETE_IMPORT_ALIAS_FIX);
        }
      }
    };
  }
}
