/*
 * Offers to drop a boolean literal operand from a binary expression. The fix is built on the
 * literal and labelled with the text of the other operand. When applied, it climbs to the
 * enclosing binary expression and removes the literal from its operands. It then hands the
 * remaining operands, plus a flag for whether the operator is `&&`, to
 * `GoSimplifyBoolExprQuickFix.replace`.
 */
package com.selradex.quickfix;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoRemoveRedundantBoolLiteralQuickFix extends LocalQuickFixOnPsiElement {
  @IntentionName
  private final String myName;

  /**
   * Static and package-visible, so code in this package can get the family name without building a
   * fix.
   */
  @NotNull
  @Nls
  static String getQuickFixName() {
    return GoBundle.message("go.fix.remove.redundant.bool.literal.name");
  }


  public GoRemoveRedundantBoolLiteralQuickFix(@NotNull GoExpression literalExpression, @NotNull String otherExpressionText) {
    super(literalExpression);
    // The label uses `otherExpressionText` exactly as given; nothing checks it against the PSI, so
    // callers must pass the text of the operand that will remain.
    myName = GoBundle.message("go.fix.simplify.to.text", otherExpressionText);
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  @NotNull
  public String getText() {
    return myName;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Returns without changes if the PSI was invalidated after the fix was offered, for example by
    // an edit.
    if (!startElement.isValid()) return;
    GoExpression literalExpression = ObjectUtils.tryCast(endElement, GoExpression.class);
    if (literalExpression == null) return;

    GoBinaryExpr binaryExpr = ObjectUtils.tryCast(literalExpression.getParent(), GoBinaryExpr.class);
    if (binaryExpr == null) return;

    // Filters by identity, so for `x && true` the operand list `[x, true]` becomes `[x]`. If the
    // literal is not a direct operand, nothing is removed.
    List<GoExpression> expressions = ContainerUtil.filter(binaryExpr.getExpressionList(), expression -> expression != literalExpression);
    PsiElement operator = binaryExpr.getOperator();
    // A missing operator gives a null type, so the `&&` flag is false, the same as for `||`.
    IElementType type = operator != null ? operator.getNode().getElementType() : null;
    GoSimplifyBoolExprQuickFix.replace(project, binaryExpr, type == GoTypes.COND_AND, expressions);
  }
}
