package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoExpression;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces the element of the problem with an expression made from the given text. Subclasses may
 * pick another element to replace or parse the text as something else (a type, a statement).
 */
public class GoReplaceExpressionQuickFix implements LocalQuickFix {
  @NotNull private final String myNewReplaceValue;

  public GoReplaceExpressionQuickFix(@NotNull String newReplaceValue) {
    myNewReplaceValue = newReplaceValue;
  }

  /**
   * Takes the address of the expression: {@code x} becomes {@code &x}.
   */
  @NotNull
  public static GoReplaceExpressionQuickFix prependAmpersandQuickFix(@NotNull GoExpression expression) {
    return new GoReplaceExpressionQuickFix("&" + expression.getText());
  }

  @NotNull
  public String getNewReplaceValue() {
    return myNewReplaceValue;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.replace.with.name", myNewReplaceValue);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = getElementToReplace(descriptor.getPsiElement());
    if (element == null || !element.isValid()) return;
    PsiElement result = createResultElement(project, myNewReplaceValue);
    if (result != null) element.replace(result);
  }

  /**
   * The element that the new one takes the place of; by default the element of the problem.
   */
  @Nullable
  protected PsiElement getElementToReplace(@Nullable PsiElement sourceElement) {
    return sourceElement;
  }

  @Nullable
  protected PsiElement createResultElement(@NotNull Project project, @NotNull String text) {
    return GoElementFactory.createExpression(project, text);
  }
}
