package com.selradex.inspections;

import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Reports {@code defer recover()}: recover stops a panic only when a deferred function calls it,
 * and here the runtime calls recover itself, so the statement recovers nothing.
 */
public class GoDeferGoInspection extends GoInspectionBase {
  @NotNull
  @Override
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new GoVisitor() {
      @Override
      public void visitDeferStatement(@NotNull GoDeferStatement o) {
        super.visitDeferStatement(o);
        GoExpression expression = o.getExpression();
        if (expression instanceof GoCallExpr && GoPsiUtil.isBuiltinFunctionCall((GoCallExpr)expression, "recover")) {
          holder.registerProblem(expression, message("go.inspection.problem.deferred.recover.has.no.effect"));
        }
      }
    };
  }

  /**
   * Calls a function value that a go or defer statement names without calling: {@code defer f}
   * becomes {@code defer f()}.
   */
  public static class GoAddParensQuickFix implements LocalQuickFix {
    @NotNull
    @Override
    public String getFamilyName() {
      return GoBundle.message("go.fix.add.parens.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      if (!(element instanceof GoExpression) || !element.isValid()) return;
      element.replace(GoElementFactory.createExpression(project, element.getText() + "()", element));
    }
  }
}
