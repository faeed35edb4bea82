/*
 * Provides a quick fix that, when applied, opens the editor at a stored PSI element. The element
 * is held through a smart pointer so the fix still works after reparsing. applyFix ignores the
 * problem descriptor and navigates only if the element still exists and is valid.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoNavigateToQuickFix implements LocalQuickFix {
  /**
   * A smart pointer can resolve to null once the element is deleted, which applyFix checks for.
   */
  private final SmartPsiElementPointer<PsiElement> elementPointer;
  private final String myObjectToNavigateName;

  @Nls
  @NotNull
  public static String getQuickFixName() {
    // The family name does not depend on the target, so every instance shares it.
    return GoBundle.message("go.fix.navigate.to.name");
  }

  public GoNavigateToQuickFix(@NotNull PsiElement element, @Nls @NotNull String objectToNavigateName) {
    elementPointer = SmartPointerManager.getInstance(element.getProject()).createSmartPsiElementPointer(element);
    myObjectToNavigateName = objectToNavigateName;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getName() {
    // The display name includes the given object name, unlike the shared family name.
    return GoBundle.message("go.fix.navigate.to.text", myObjectToNavigateName);
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = elementPointer.getElement();
    if (element != null && element.isValid()) {
      // It navigates to the element's text offset and requests focus, because the argument is
      // true.
      new OpenFileDescriptor(project, elementPointer.getVirtualFile(), element.getTextOffset()).navigate(true);
    }
  }
}
