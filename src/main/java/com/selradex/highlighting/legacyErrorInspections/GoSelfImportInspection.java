/*
 * Flags an import whose path resolves to the importing file's own package, which means a package
 * with the same name in a directory that holds the file. The name compared is the file's package
 * clause, so an external test package, whose name differs, passes.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.quickfix.GoDeleteImportQuickFix;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;

import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports a file that imports its own package, which the Go compiler rejects as an import cycle.
 * An external test package ("foo_test") may import the package under test ("foo").
 */
public class GoSelfImportInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoSelfImportInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitImportSpec(@NotNull GoImportSpec o) {
    super.visitImportSpec(o);
    // A C import names no package to compare, and the empty path is already reported by the
    // invalid-import inspection.
    if (o.isCImport() || o.getPath().isEmpty()) return;
    GoFile file = o.getContainingFile();
    // getOriginalFile reaches the file on disk when this one is a non-physical copy, so its
    // directory can still be found.
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    VirtualFile directory = virtualFile != null ? virtualFile.getParent() : null;
    String packageName = file.getPackageName();
    // A file with no disk location or no package name cannot be compared, so it is not reported.
    if (directory == null || packageName == null) return;
    for (GoPackage goPackage : o.resolve(ResolveState.initial())) {
      // The name and the directory must both match: a same-named package in another directory is a
      // different import.
      if (packageName.equals(goPackage.getName()) && goPackage.getDirectories().contains(directory)) {
        myHolder.registerProblem(o, message("go.inspection.problem.import.cycle.not.allowed"), new GoDeleteImportQuickFix());
        // One report per spec is enough, so the loop stops at the first match.
        return;
      }
    }
  }
}
