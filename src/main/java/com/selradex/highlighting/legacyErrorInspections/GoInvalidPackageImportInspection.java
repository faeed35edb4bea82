package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.imports.GoImportPathReference;
import com.selradex.quickfix.GoDeleteImportQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports imports that the go command refuses: an empty or malformed import path, a path that
 * resolves to no package, a program (package main) imported as a library, and an internal package
 * imported from outside the tree rooted at the parent of its "internal" directory.
 */
public class GoInvalidPackageImportInspection extends GoVisitor {
  /** Characters that the Go specification leaves out of import paths (besides non-graphic ones and spaces). */
  private static final String INVALID_PATH_CHARS = "!\"#$%&'()*,:;<=>?[\\]^`{|}\uFFFD";
  private static final String INTERNAL = "internal";
  private static final String CANNOT_FIND_PACKAGE = "go.inspection.problem.cannot.find.package";

  @NotNull private final GoProblemsHolder myHolder;

  public GoInvalidPackageImportInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitImportSpec(@NotNull GoImportSpec o) {
    super.visitImportSpec(o);
    if (o.isCImport()) return;
    String path = o.getPath();
    if (path.isEmpty()) {
      myHolder.registerProblem(o, message("go.inspection.problem.import.path.is.empty"), new GoDeleteImportQuickFix());
      return;
    }
    if (!isValidImportPath(path)) {
      myHolder.registerProblem(o, message("go.inspection.problem.invalid.import.path", code(path)), new GoDeleteImportQuickFix());
      return;
    }
    GoFile file = o.getContainingFile();
    Collection<GoPackage> packages = o.resolve(ResolveState.initial());
    if (packages.isEmpty()) {
      reportUnresolved(o, path);
      return;
    }
    for (GoPackage goPackage : packages) {
      if ("main".equals(goPackage.getName()) && !"main".equals(file.getPackageName())) {
        myHolder.registerProblem(o, message("go.inspection.problem.import.of.program", code(path)), new GoDeleteImportQuickFix());
        return;
      }
    }
    if (!canImportInternal(file.getImportPath(false), path)) {
      myHolder.registerProblem(o, message("go.inspection.problem.use.of.internal.package.not.allowed"), new GoDeleteImportQuickFix());
    }
  }

  /**
   * Reports the path on its first element that resolves to nothing (else on its last), with the
   * fixes that element's reference offers (those of the registered import resolvers).
   */
  private void reportUnresolved(@NotNull GoImportSpec o, @NotNull String path) {
    PsiReference target = null;
    for (PsiReference reference : o.getReferences()) {
      if (!(reference instanceof GoImportPathReference)) continue;
      target = reference;
      boolean resolved = reference instanceof PsiPolyVariantReference
                         ? ((PsiPolyVariantReference)reference).multiResolve(false).length > 0
                         : reference.resolve() != null;
      if (!resolved) break;
    }
    if (target != null) {
      myHolder.registerProblem(target, CANNOT_FIND_PACKAGE, GoBundle.message(CANNOT_FIND_PACKAGE, code(path)),
                               ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
    }
  }

  static boolean isValidImportPath(@NotNull String path) {
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (Character.isWhitespace(c) || Character.isISOControl(c) || INVALID_PATH_CHARS.indexOf(c) >= 0) return false;
    }
    return true;
  }

  /**
   * Whether code in the package with the given import path may import the path: an internal package
   * "a/b/internal/c" is importable only from "a/b" and below. An unknown importer is not judged.
   */
  static boolean canImportInternal(@Nullable String importerPath, @NotNull String path) {
    String[] parts = path.split("/");
    int internalIndex = -1;
    for (int i = parts.length - 1; i >= 0; i--) {
      if (INTERNAL.equals(parts[i])) {
        internalIndex = i;
        break;
      }
    }
    if (internalIndex < 0 || importerPath == null) return true;
    String root = String.join("/", Arrays.copyOfRange(parts, 0, internalIndex));
    return root.isEmpty() || importerPath.equals(root) || importerPath.startsWith(root + "/");
  }
}
