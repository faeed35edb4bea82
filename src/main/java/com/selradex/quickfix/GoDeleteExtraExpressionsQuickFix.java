/*
 * Takes the value list of the var/const spec or assignment the problem is on and deletes up to
 * myCount of its trailing expressions, each one together with the comma before it.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarOrConstSpec;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Deletes the values that an assignment or declaration has more of than names on its left: the
 * last count expressions on the right go, with their commas.
 */
public class GoDeleteExtraExpressionsQuickFix implements LocalQuickFix {
  private final int myCount;

  public GoDeleteExtraExpressionsQuickFix(int count) {
    myCount = count;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.delete.extra.expressions.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The problem may sit on a single value expression, whose parent is the spec or assignment.
    // Any other element gives an empty list, so count becomes -1 and the loop does nothing.
    if (element instanceof GoExpression && element.isValid()) element = element.getParent();
    List<GoExpression> values = element instanceof GoVarOrConstSpec ? ((GoVarOrConstSpec<?>)element).getRightExpressionsList()
                                : element instanceof GoAssignmentStatement ? ((GoAssignmentStatement)element).getExpressionList()
                                : Collections.emptyList();
    // At least one value stays.
    int count = Math.min(myCount, values.size() - 1);
    for (int i = 0; i < count; i++) {
      // The list read before the loop is indexed from its end. With 4 values and myCount 2,
      // indexes 3 and then 2 are deleted, leaving 2 values.
      GoExpression last = values.get(values.size() - 1 - i);
      PsiElement comma = PsiTreeUtil.skipWhitespacesAndCommentsBackward(last);
      PsiElement parent = last.getParent();
      if (comma != null && comma.getNode().getElementType() == GoTypes.COMMA) {
        // Deleting the range from the comma to the expression also removes the whitespace or
        // comments between them.
        parent.deleteChildRange(comma, last);
      }
      else {
        last.delete();
      }
    }
  }
}
