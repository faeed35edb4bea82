package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Converts the expression of the problem to the type expected there: {@code x} becomes
 * {@code T(x)}. The type texts are taken when the fix is made.
 */
public class GoConvertToExpectedTypeQuickFix implements LocalQuickFix {
  @NotNull private final String myExpectedTypeText;
  @NotNull private final String myExpressionTypeText;

  public GoConvertToExpectedTypeQuickFix(@NotNull GoType expectedType, @NotNull GoType expressionType) {
    myExpectedTypeText = expectedType.getPresentationText();
    myExpressionTypeText = expressionType.getPresentationText();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getName() {
    return GoBundle.message("go.fix.convert.to.expected.type.text", myExpressionTypeText, myExpectedTypeText);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.convert.to.expected.type.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    if (!(element instanceof GoExpression) || !element.isValid()) return;
    // A pointer, channel or function type needs parentheses to be used in a conversion.
    String type = myExpectedTypeText.startsWith("*") || myExpectedTypeText.startsWith("<-") || myExpectedTypeText.startsWith("func")
                  ? "(" + myExpectedTypeText + ")"
                  : myExpectedTypeText;
    element.replace(GoElementFactory.createExpression(project, type + "(" + element.getText() + ")", element));
  }
}
