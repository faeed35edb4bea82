/*
 * Flags a cgo import in a test file and offers a quick fix that deletes the import. The check runs
 * once per import spec, and a problem is registered only when the spec is the C import and
 * GoTestFinder judges the containing file to be a test file.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.execution.testing.GoTestFinder;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoDeleteImportQuickFix;

import org.jetbrains.annotations.NotNull;

import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports {@code import "C"} in a test file: go test does not support cgo in _test.go files.
 */
public class GoCgoInTestInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoCgoInTestInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitImportSpec(@NotNull GoImportSpec o) {
    super.visitImportSpec(o);
    // Both conditions must hold: a C import outside a test file, or any other import inside one,
    // is not reported.
    if (o.isCImport() && GoTestFinder.isTestFile(o.getContainingFile())) {
      myHolder.registerProblem(o, message("go.inspection.problem.use.of.cgo.in.test.not.supported"), new GoDeleteImportQuickFix());
    }
  }
}
