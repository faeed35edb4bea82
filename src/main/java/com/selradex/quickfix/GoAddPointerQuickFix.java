/*
 * Builds a pointer version of a type. The constructor passes a star followed by the type's text to
 * the superclass, so T becomes *T, and createResultElement turns that text into a type element
 * through the element factory.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoType;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoAddPointerQuickFix extends GoReplaceExpressionQuickFix {
  @Nls
  @NotNull
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.add.pointer.name");
  }

  public GoAddPointerQuickFix(@NotNull GoType type) {
    super("*" + type.getText());
  }

  @NotNull
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Nullable
  @Override
  protected PsiElement createResultElement(@NotNull Project project, @NotNull String newValueText) {
    return GoElementFactory.createTypeCheap(project, newValueText);
  }
}
