/*
 * Renames a named element to a new name chosen by the caller. The text shows that name, while the
 * family name is a single generic message. Applying the fix renames the element within the PSI
 * tree.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoNamedElement;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoRenameToQuickFix extends LocalQuickFixOnPsiElement {
  private final String myNewName;

  @NotNull
  @Nls
  public static String getQuickFixName() {
    return GoBundle.message("go.fix.rename.to.name");
  }

  public GoRenameToQuickFix(@NotNull GoNamedElement element, @NotNull String newName) {
    super(element);
    // The name is stored as given; nothing here checks that it is a valid identifier.
    myNewName = newName;
  }

  @Override
  @NotNull
  public String getText() {
    // Built on each call, embedding the target name in the label.
    return GoBundle.message("go.fix.rename.to.text", myNewName);
  }

  @NotNull
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getFamilyName() {
    return getQuickFixName();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    GoNamedElement element = ObjectUtils.tryCast(startElement, GoNamedElement.class);
    // Silently does nothing if the element is not a `GoNamedElement` or has been invalidated.
    if (element == null || !element.isValid()) return;
    GoRefactoringUtil.renameInPsiTree(element, myNewName);
  }
}
