// Stand-in for the host: DefaultPsiElementCellRenderer, shows a PSI element by its name (or text).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;

public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  @Override
  public String getElementText(PsiElement element) {
    if (element instanceof PsiNamedElement) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null) return name;
    }
    return element.getText();
  }

  /** The file the element is in, in parentheses. */
  @Override
  protected @Nullable String getContainerText(PsiElement element, String name) {
    PsiFile file = element.getContainingFile();
    return file == null || file == element ? null : "(" + file.getName() + ")";
  }
}
