package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.REF;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports names that denote nothing, as the Go compiler does ("undefined: x"): unqualified names
 * that no scope declares, and names qualified by an imported package that the package doesn't
 * declare. Selectors on values (fields and methods) are left to the type checks.
 */
public class GoUnresolvedReferenceInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoUnresolvedReferenceInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
    super.visitReferenceExpression(o);
    check(o, o.getQualifier());
  }

  @Override
  public void visitTypeReferenceExpression(@NotNull GoTypeReferenceExpression o) {
    super.visitTypeReferenceExpression(o);
    check(o, o.getQualifier());
  }

  private void check(@NotNull GoReferenceExpressionBase o, @Nullable GoQualifier qualifier) {
    PsiElement identifier = o.getIdentifier();
    // The blank identifier is reported as "used as value" elsewhere.
    if (identifier.textMatches("_")) return;
    if (qualifier != null && !isPackageQualifier(qualifier)) return;
    PsiReference reference = o.getReference();
    if (reference == null || reference.resolve() != null) return;
    myHolder.registerProblem(reference, "go.inspection.problem.unresolved.reference",
                             message("go.inspection.problem.unresolved.reference", REF).toString(),
                             ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
  }

  /**
   * Whether the qualifier names an imported package whose members can be looked up; the cgo
   * pseudo-package "C" has no Go members and is not checked.
   */
  private static boolean isPackageQualifier(@NotNull GoQualifier qualifier) {
    if (!(qualifier instanceof GoReferenceExpressionBase)) return false;
    PsiReference reference = qualifier.getReference();
    PsiElement target = reference != null ? reference.resolve() : null;
    if (target instanceof GoImportSpec) return !((GoImportSpec)target).isCImport();
    return target instanceof GoPackage || target instanceof PsiDirectory;
  }
}
