package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.codeInsight.imports.GoImportPackageQuickFix;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.quickfix.GoIntroduceFieldQuickFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.code;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports names that denote nothing, as the Go compiler does ("undefined: x"): unqualified names
 * that no scope declares, and names qualified by an imported package that the package doesn't
 * declare, selectors on values of a named struct type that name neither a field nor a method, and
 * keys of a composite literal that name no field of its struct (in other literals, nothing in scope).
 * Selectors on other values are left to the type checks.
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
  public void visitFieldName(@NotNull GoFieldName o) {
    super.visitFieldName(o);
    // A key is judged only in a literal of a known struct, array, slice or map type: a field of the struct, else a name in scope.
    if (GoPsiImplUtil.isValidLiteralType(GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(o))) check(o, null);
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
    if (qualifier != null && !isPackageQualifier(qualifier) && GoIntroduceFieldQuickFix.findStructByReferenceExpression(o) == null) return;
    PsiReference reference = o.getReference();
    if (reference == null || reference.resolve() != null) return;
    List<LocalQuickFix> fixes = new ArrayList<>();
    // A name used as a qualifier may be a package that isn't imported yet.
    if (qualifier == null && isQualifierOfParent(o)) fixes.add(new GoImportPackageQuickFix(reference));
    if (reference instanceof LocalQuickFixProvider) ContainerUtil.addAllNotNull(fixes, ((LocalQuickFixProvider)reference).getQuickFixes());
    myHolder.registerProblem(o, message("go.inspection.problem.unresolved.reference", code(identifier.getText())),
                             ProblemHighlightType.LIKE_UNKNOWN_SYMBOL, reference.getRangeInElement(),
                             fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  private static boolean isQualifierOfParent(@NotNull GoReferenceExpressionBase o) {
    PsiElement parent = o.getParent();
    return parent instanceof GoReferenceExpressionBase && o.equals(((GoReferenceExpressionBase)parent).getQualifier());
  }

  /**
   * Whether the qualifier names an imported package whose members can be looked up; the cgo
   * pseudo-package "C" has no Go members and is not checked.
   */
  private static boolean isPackageQualifier(@NotNull GoQualifier qualifier) {
    if (!(qualifier instanceof GoReferenceExpressionBase)) return false;
    PsiReference reference = qualifier.getReference();
    PsiElement target = reference != null ? reference.resolve() : null;
    if (target instanceof GoImportSpec) {
      // An import whose package can't be found is reported on the import; its members aren't judged.
      GoImportSpec spec = (GoImportSpec)target;
      return !spec.isCImport() && !spec.resolve(ResolveState.initial()).isEmpty();
    }
    return target instanceof GoPackage || target instanceof PsiDirectory;
  }
}
