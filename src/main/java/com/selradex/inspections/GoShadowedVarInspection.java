/*
 * Flags Go variable definitions that shadow another declaration, attaching a rename fix and a fix
 * that navigates to the shadowed element. For each definition that passes the unused-variable
 * check's shouldCheck filter, the visitor asks GoExpressionUtil for the shadowed element and
 * reports through report. The type-switch idiom `switch v := v.(type)` is treated separately: it
 * is reported only at INFORMATION level and only in on-the-fly sessions.
 */
package com.selradex.inspections;

import com.selradex.highlighting.legacyErrorInspections.GoUnusedVariableInspection;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.quickfix.GoNavigateToQuickFix;
import com.selradex.quickfix.GoRenameQuickFix;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class GoShadowedVarInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull final GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitVarDefinition(@NotNull GoVarDefinition o) {
        if (!GoUnusedVariableInspection.shouldCheck(o, false)) return;
        PsiElement resolve = GoExpressionUtil.getShadowedElement(o);
        if (resolve == null) return;

        // The lowered level applies only when isInformationLevel(o) is false and the definition
        // re-binds the name it asserts on; otherwise the normal warning is used.
        boolean shouldLowerHighlightingLevel = !isInformationLevel(o) && shadowsAssertedVariable(o);
        if (shouldLowerHighlightingLevel) {
          // In a batch run the lowered case produces no problem at all.
          if (holder.isOnTheFly()) {
            report(holder, o, resolve, ProblemHighlightType.INFORMATION);
          }
        }
        else {
          report(holder, o, resolve, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    };
  }

  private static void report(@NotNull GoProblemsHolder holder,
                             @NotNull GoVarDefinition o,
                             @NotNull PsiElement resolve,
                             @NotNull ProblemHighlightType highlightType) {
    PsiFile file = resolve.getContainingFile();
    // The longer message, which names the file holding the shadowed declaration, is used whenever
    // that element has a containing file.
    GoInspectionMessage message = file == null
                                  ? message("go.inspection.problem.declaration.shadows.declaration",
                                                             REF)
                                  : message("go.inspection.problem.declaration.shadows.declaration.at",
                                                             REF, file.getName());
    holder.registerProblem(o, message, highlightType, new GoRenameQuickFix(o),
                           new GoNavigateToQuickFix(resolve, GoBundle.message("go.terms.shadowed.declaration")));
  }

  /**
   * Returns true only when the definition sits directly in a type switch guard whose expression is
   * a type assertion on an expression with the same text as the variable. For example, `switch x
   * := (x).(type)` matches after parentheses are removed, but `switch y := x.(type)` does not.
   */
  private static boolean shadowsAssertedVariable(@NotNull GoVarDefinition o) {
    GoTypeSwitchGuard typeSwitchGuard = ObjectUtils.tryCast(o.getParent(), GoTypeSwitchGuard.class);
    if (typeSwitchGuard == null) return false;

    String varName = o.getName();
    // A definition without a name cannot be compared, so it is treated as not shadowing.
    if (varName == null) return false;

    GoTypeAssertionExpr assertion = ObjectUtils.tryCast(typeSwitchGuard.getExpression(), GoTypeAssertionExpr.class);
    GoExpression assertedExpression = assertion != null ? assertion.getExpression() : null;
    GoExpression unwrapped = assertedExpression != null ? assertedExpression.unwrapParentheses() : null;
    return unwrapped != null && unwrapped.textMatches(varName);
  }
}
