package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.quickfix.GoRenameToBlankQuickFix;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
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
    for (GoReferenceExpression ref : PsiTreeUtil.findChildrenOfType(scope, GoReferenceExpression.class)) {
      ProgressManager.checkCanceled();
      // Only an unqualified reference with the same name can denote a local variable.
      if (ref.getQualifier() != null || !ref.getIdentifier().textMatches(name)) continue;
      // Only reads count: "x = 1", "x++" and "x += 1" leave x unused.
      if (ref.getReadWriteAccess() == ReadWriteAccessDetector.Access.Read && o.equals(resolve(ref))) return true;
    }
    return false;
  }

  @Nullable
  private static PsiElement resolve(@NotNull GoReferenceExpression ref) {
    return ref.getReference().resolve();
  }
}
