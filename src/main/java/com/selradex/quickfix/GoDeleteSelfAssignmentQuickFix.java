/*
 * Removes a self-assignment such as x = x by deleting the left-hand target paired with the flagged
 * right-hand expression. It handles plain assignments and short variable declarations; other
 * parents are left unchanged.
 */
package com.selradex.quickfix;

import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInspection.InspectionsBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoDeleteSelfAssignmentQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return InspectionsBundle.message("assignment.to.itself.quickfix.name");
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }
  
  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The problem element is expected to be the right-hand expression, not the whole statement.
    PsiElement element = descriptor.getPsiElement();
    if (!(element instanceof GoExpression) || !element.isValid()) return;
    GoExpression assignedExpr = (GoExpression)element;
    PsiElement parent = element.getParent();
    if (parent instanceof GoAssignmentStatement) {
      GoAssignmentStatement assignmentStatement = (GoAssignmentStatement)parent;
      List<GoExpression> assignedExprs = assignmentStatement.getExpressionList();
      List<GoExpression> targetExprs = assignmentStatement.getLeftHandExprList().getExpressionList();

      // Finds the left expression at the same position as the assigned one. For a, b = a, b with b
      // flagged, the target is the left-hand b; a null result means no pairing was found and
      // nothing is deleted.
      GoExpression targetExpr = GoPsiUtil.getCorrespondingLeftExpr(assignedExpr, assignedExprs, targetExprs);
      if (targetExpr != null) {
        // deleteExpression removes only the matched target, so the other pairs in a multiple
        // assignment are kept.
        assignmentStatement.deleteExpression(targetExpr);
      }
    }
    else if (parent instanceof GoShortVarDeclaration) {
      // In a short declaration the targets are variable definitions rather than expressions, so
      // the same pairing helper is used with the definition list.
      GoShortVarDeclaration shortVarDeclaration = (GoShortVarDeclaration)parent;
      List<GoExpression> assignedExprs = shortVarDeclaration.getRightExpressionsList();
      List<GoVarDefinition> targetDefs = shortVarDeclaration.getVarDefinitionList();

      GoVarDefinition targetDef = GoPsiUtil.getCorrespondingLeftExpr(assignedExpr, assignedExprs, targetDefs);
      if (targetDef != null) {
        shortVarDeclaration.deleteDefinition(targetDef);
      }
    }
  }
}
