/*
 * Replaces a single-character string literal operand of a GoConditionalExpr with a rune literal
 * holding the same characters, so "a" becomes 'a'.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoConditionalExpr;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoConvertStringToByteQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  static String getQuickFixName() {
    return GoBundle.message("go.fix.convert.string.to.byte.name");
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
    // The element may be stale or of another type by the time the fix is applied.
    if (!(element instanceof GoConditionalExpr) || !element.isValid()) return;

    GoConditionalExpr expr = (GoConditionalExpr)element;
    // Only the first string literal among the operands is considered.
    GoStringLiteral literal = ContainerUtil.findInstance(expr.getExpressionList(), GoStringLiteral.class);
    if (literal != null && GoPsiImplUtil.isSingleCharLiteral(literal)) {
      literal.replace(GoElementFactory.createExpression(project, extractSingleCharFromText(literal)));
    }
  }

  @NotNull
  private static String extractSingleCharFromText(@NotNull GoStringLiteral element) {
    // getValueText returns the text between the quotes, escapes included, so "\t" becomes '\t'.
    return String.format("'%s'", ElementManipulators.getValueText(element));
  }
}
