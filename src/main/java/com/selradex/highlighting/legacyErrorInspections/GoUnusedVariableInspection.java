package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoIncDecStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoRenameToBlankQuickFix;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selradex.inspections.core.GoInspectionProblemUtil.REF;
import static com.selradex.inspections.core.GoInspectionProblemUtil.message;

/**
 * Reports local variables that are declared and never read, as the Go compiler does ("declared and
 * not used"). Assigning to a variable, or incrementing it, does not use it; package-level variables
 * are never reported.
 */
public class GoUnusedVariableInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoUnusedVariableInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitVarDefinition(@NotNull GoVarDefinition o) {
    super.visitVarDefinition(o);
    if (!shouldCheck(o, false)) return;
    GoBlock scope = getScope(o);
    if (scope == null || isUsed(o, scope)) return;
    myHolder.registerProblem(o, message("go.inspection.problem.unused.variable", REF), new GoRenameToBlankQuickFix(o));
  }

  /**
   * Whether the definition declares a new named variable that usage checks apply to: not blank, not
   * a name that a short variable declaration only assigns again, and, unless checkGlobal, not a
   * package-level variable.
   */
  public static boolean shouldCheck(@NotNull GoVarDefinition o, boolean checkGlobal) {
    if (o.isBlank() || o.getName() == null) return false;
    if (!GoInspectionUtil.isPrimaryDefinition(o)) return false;
    return checkGlobal || getScope(o) != null;
  }

  /**
   * The innermost block around a local variable, which holds every place its name is visible; null
   * for a package-level variable.
   */
  @Nullable
  private static GoBlock getScope(@NotNull GoVarDefinition o) {
    return PsiTreeUtil.getParentOfType(o, GoBlock.class);
  }

  private static boolean isUsed(@NotNull GoVarDefinition o, @NotNull GoBlock scope) {
    String name = o.getName();
    // Besides expressions, a key of a map literal (parsed as a field name) may name the variable.
    for (GoReferenceExpressionBase ref : PsiTreeUtil.findChildrenOfType(scope, GoReferenceExpressionBase.class)) {
      ProgressManager.checkCanceled();
      // Only an unqualified reference with the same name can denote a local variable.
      if (ref.getQualifier() != null || !ref.getIdentifier().textMatches(name)) continue;
      if (!(ref instanceof GoReferenceExpression) && !(ref instanceof GoFieldName)) continue;
      if ((!(ref instanceof GoReferenceExpression) || isUse((GoReferenceExpression)ref)) && o.equals(resolve(ref))) return true;
    }
    return false;
  }

  /**
   * Whether the reference uses the variable: anything but being assigned to, as in "x = 1",
   * "x += 1", "x++", "for x = range ..." and "case x = <-ch". Writing through it ("*x = 1",
   * "x.f = 1", "x[i] = 1") is a use.
   */
  private static boolean isUse(@NotNull GoReferenceExpression ref) {
    PsiElement expression = ref;
    while (expression.getParent() instanceof GoParenthesesExpr) expression = expression.getParent();
    PsiElement parent = expression.getParent();
    if (parent instanceof GoLeftHandExprList) return !(parent.getParent() instanceof GoAssignmentStatement);
    if (parent instanceof GoIncDecStatement) return false;
    if (parent instanceof GoRangeClause) return expression.equals(((GoRangeClause)parent).getRangeExpression());
    if (parent instanceof GoRecvStatement) return expression.equals(((GoRecvStatement)parent).getRecvExpression());
    return true;
  }

  @Nullable
  private static PsiElement resolve(@NotNull GoReferenceExpressionBase ref) {
    PsiReference reference = ref.getReference();
    return reference != null ? reference.resolve() : null;
  }
}
