/*
 * Appends blank identifiers to the names of a var spec, const spec or assignment, so that the
 * number of names matches the number of values. applyFix finds the list to extend and its last
 * item, then inserts a comma and `_` pair after it as many times as requested.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoInsertBlankIdentifiersQuickFix implements LocalQuickFix {
  private final int myCountOfBlankIdentifiersToInsert;

  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.insert.blank.identifiers.name");
  }

  public GoInsertBlankIdentifiersQuickFix(int countOfBlankIdentifiersToInsert) {
    myCountOfBlankIdentifiersToInsert = countOfBlankIdentifiersToInsert;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();

    // The problem may be reported on a value expression. In that case its parent is the spec or
    // statement whose names need extending.
    if (element instanceof GoExpression && element.isValid()) {
      element = element.getParent();
    }
    PsiElement lastChild = null;

    if (element instanceof GoVarSpec) {
      lastChild = ContainerUtil.getLastItem(((GoVarSpec) element).getVarDefinitionList());
    }
    if (element instanceof GoConstSpec) {
      lastChild = ContainerUtil.getLastItem(((GoConstSpec) element).getConstDefinitionList());
    }
    // For assignments the insertions go into the left-hand expression list, so element is switched
    // to that list to serve as the parent for addAfter.
    if (element instanceof GoAssignmentStatement) {
      element = ((GoAssignmentStatement)element).getLeftHandExprList();
      lastChild = ContainerUtil.getLastItem(((GoLeftHandExprList)element).getExpressionList());
    }
    // Nothing is changed for any other element kind or for an empty list.
    if (lastChild == null) return;
    for (int i = 0; i < myCountOfBlankIdentifiersToInsert; i++) {
      // addAfter returns the inserted element, so each pair chains after the previous one. With a
      // count of 2, `a, b = f()` becomes `a, b, _, _ = f()`. A count of zero or less inserts
      // nothing.
      lastChild = element.addAfter(GoElementFactory.createComma(project), lastChild);

      lastChild = element.addAfter(GoElementFactory.createIdentifierFromText(project, "_"), lastChild);
    }
  }
}
