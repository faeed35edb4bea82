/*
 * Warns on the package clause when the file's directory holds more than one package name, not
 * counting documentation. Scratch files, and files that are themselves in the documentation
 * package, are skipped. The fixes offered depend on whether the holder runs on the fly, and the
 * message lists at most three of the names.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoMultiplePackagesQuickFix;
import com.selradex.sdk.GoPackageUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class GoMultiplePackagesInspection extends GoVisitor {
  
  @NotNull
  private final GoProblemsHolder myHolder;

  public GoMultiplePackagesInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }
  
  @Override
  public void visitGoFile(@NotNull GoFile file) {
    if (ScratchUtil.isScratch(file.getVirtualFile())) return;
    GoPackageClause packageClause = file.getPackage();
    if (packageClause != null) {
      String packageName = packageClause.getName();
      if (packageName == null || packageName.equals("documentation")) return;
      PsiDirectory dir = file.getContainingDirectory();
      Collection<String> packages = GoPackageUtil.getAllPackagesInDirectory(dir, null, true);
      // documentation is removed before counting, so a directory holding only main and
      // documentation is not flagged.
      packages.remove("documentation");
      if (packages.size() <= 1) return;

      Collection<LocalQuickFix> fixes = new ArrayList<>();
      // On the fly, a single fix is built around this file's current name; in batch mode, one fix
      // is offered for each package name found in the directory.
      if (myHolder.isOnTheFly()) {
        fixes.add(new GoMultiplePackagesQuickFix(packageClause, packageName, packages, true));
      }
      else {
        for (String name : packages) {
          fixes.add(new GoMultiplePackagesQuickFix(packageClause, name, packages, false));
        }
      }
      // Only the first three names in iteration order are shown, so a collection iterating a, b,
      // c, d gives "a, b, c ...".
      String packagesText = JBIterable.from(packages).take(3).join(", ").reduce("", String::concat);
      if (packages.size() > 3) packagesText += " ...";

      GoInspectionMessage message = GoInspectionProblemUtil.message("go.inspection.problem.multiple.packages.in.directory", packagesText);
      myHolder.registerProblem(packageClause, message, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
    }
  }
}
