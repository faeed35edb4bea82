/*
 * Reports a `~` token found directly in a unary or binary expression as unexpected. It offers a
 * quick fix that deletes any parser error element right after the token and puts the `^` operator
 * in its place.
 */
package com.selradex.highlighting.legacyErrorInspections;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionProblemUtil;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoInvalidTildeInspection extends GoVisitor {
  @NotNull private final GoProblemsHolder myHolder;

  public GoInvalidTildeInspection(@NotNull GoProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitUnaryExpr(@NotNull GoUnaryExpr o) {
    checkExpression(o);
  }

  @Override
  public void visitBinaryExpr(@NotNull GoBinaryExpr o) {
    checkExpression(o);
  }
  
  private void checkExpression(@NotNull GoExpression o) {
    // Only a direct child token is found; tildes in nested expressions are found when the visitor
    // reaches those expressions.
    ASTNode tilde = o.getNode().findChildByType(GoTypes.TILDE);
    if (tilde != null) {
      myHolder.registerProblem(
        tilde.getPsi(),
        GoInspectionProblemUtil.message("go.error.parser.unexpected", "~"),
        new ReplaceTildaByBitwiseNotQuickFix()
      );
    }
  }
  
  private static class ReplaceTildaByBitwiseNotQuickFix implements LocalQuickFix {
    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return GoBundle.message("go.fix.replace.tilda.with.hat.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The element may be stale or changed by the time the fix runs, so the fix does nothing
      // unless it is still a valid `~` token.
      if (element == null || !element.isValid() || element.getNode().getElementType() != GoTypes.TILDE) return;
      // The parser error element that follows the tilde is deleted first so it does not stay in
      // the tree after the operator is replaced.
      PsiElement error = element.getNextSibling();
      if (error instanceof PsiErrorElement) {
        error.delete();
      }
      // `^` is Go's unary bitwise complement operator.
      element.replace(GoElementFactory.createUnaryOperatorFromText(project, "^"));
    }
  }
}
